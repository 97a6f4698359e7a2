package com.selvevik.bitmangoext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Invisible activity started by bitmangoext. The "type" extra says what it does: "share" opens the
 * system chooser for the text; "camera" and "album" get a picture from the camera app or the
 * gallery and save it, scaled to "width" x "height", as PNG file "fileName" in the app's external
 * files dir (Unity's persistentDataPath). It finishes once done.
 */
public class NativeProxyActivity extends Activity
{
    private static final int PICTURE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");

        if ("share".equals(type))
        {
            String title = getIntent().getStringExtra("title");
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("text"));
            startActivity(Intent.createChooser(send, title));
            finish();
        }
        else if ("camera".equals(type))
        {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICTURE_REQUEST_CODE);
        }
        else if ("album".equals(type))
        {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICTURE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICTURE_REQUEST_CODE && resultCode == RESULT_OK)
        {
            try
            {
                Bitmap picture = "camera".equals(getIntent().getStringExtra("type"))
                    ? (Bitmap) data.getExtras().get("data")
                    : BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                Bitmap scaled = Bitmap.createScaledBitmap(picture,
                    getIntent().getIntExtra("width", 0), getIntent().getIntExtra("height", 0), true);
                try (FileOutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), getIntent().getStringExtra("fileName"))))
                {
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            catch (Exception e)
            {
                Log.e("NativeProxyActivity", "Failed to save the picture: " + e.getMessage());
            }
        }
        finish();
    }
}
