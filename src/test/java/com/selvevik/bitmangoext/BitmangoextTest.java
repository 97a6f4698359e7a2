/*
 * Runs the static bitmangoext API the way Unity calls it, over a Robolectric activity installed as
 * UnityPlayer.currentActivity, with a listener that writes each callback into heard as a short
 * string. setUp reinstalls the activity and the listener before every test, because both are
 * static and would otherwise carry over between tests. Work that is posted to the UI thread only
 * runs when a test calls idle(). When bitmangoext starts NativeProxyActivity, Robolectric only
 * records the intent, so startProxy() builds the proxy from that intent. The tests then feed
 * results back to it through the shadow.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 1 to 12: bitmangoext as Unity calls it, over an activity that Robolectric runs.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmangoextTest
{
    /**
     * HasPermission returns 1 for this permission before any grant. That only holds if the test
     * manifest declares CAMERA and leaves READ_CONTACTS out, since READ_CONTACTS is expected to
     * give 0.
     */
    private static final String CAMERA = "android.permission.CAMERA";

    /**
     * Callbacks in arrival order. The tests compare the whole list, so a missing, extra or
     * reordered call fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // bitmangoext finds its activity through this field. The test that sets it to null shows
        // that no dialog appears without it.
        UnityPlayer.currentActivity = activity;
        bitmangoext.setListener(new NativeInterfaceListener()
        {
            public void alertButtonClicked(String button) { heard.add("clicked " + button); }
            public void alertButtonCanceled() { heard.add("canceled"); }
            public void OnPermissionGranted(int result) { heard.add("permission " + result); }
        });
    }

    /**
     * Runs every task queued on the main looper. Dialogs and listener calls posted to the UI
     * thread stay pending until this is called.
     */
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls init() from a thread of its own, as Unity does, while the UI thread runs its queue.
     */
    static boolean initFromUnityThread() throws InterruptedException
    {
        // A one-element array, because the lambda cannot assign a local variable. join() makes the
        // other thread's write visible here.
        boolean[] result = new boolean[1];
        Thread unity = new Thread(() -> result[0] = bitmangoext.init());
        unity.start();
        // The test thread owns the main looper. If init() waits on work it posts to the UI thread,
        // a plain join would never let that work run. The loop therefore alternates between
        // draining the queue and waiting up to 10 ms for the thread to end.
        while (unity.isAlive())
        {
            idle();
            unity.join(10);
        }
        return result[0];
    }

    @Test
    public void initRunsOnTheUiThreadAndReturnsTrue() throws Exception
    {
        assertTrue(initFromUnityThread());
    }

    @Test
    public void alertReportsPositiveNegativeAndBack()
    {
        bitmangoext.showAlert("Title", "Message", "Yes", "No");
        idle();
        // The positive button gives only "clicked Yes". No idle runs before the next alert, so
        // anything it had posted would land ahead of "clicked No".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bitmangoext.showAlert("Title", "Message", "Yes", "No");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains what the negative click posted before the third alert opens, so those entries
        // come before the back press's entry.
        idle();
        bitmangoext.showAlert("Title", "Message", "OK");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With only one button label, the negative button is hidden (GONE) rather than shown
        // empty.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        idle();
        // The two "canceled" entries come from the negative click and the back press taken
        // together; the list fixes their exact order.
        assertEquals(Arrays.asList("clicked Yes", "clicked No", "canceled", "canceled"), heard);
    }

    @Test
    public void alertWithoutActivityShowsNothing()
    {
        UnityPlayer.currentActivity = null;
        bitmangoext.showAlert("Title", "Message", "OK");
        idle();
        // Robolectric clears its dialog record between tests, so null here means this call showed
        // nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private NativeProxyActivity startProxy()
    {
        // Takes the intent that bitmangoext started from the host activity and builds a real
        // NativeProxyActivity with it. setup() runs onCreate, which reads the "type" extra.
        return Robolectric.buildActivity(NativeProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareOpensTheChooserForText()
    {
        bitmangoext.showShare("Title", "Play with me");
        NativeProxyActivity proxy = startProxy();
        Intent chooser = shadowOf(proxy).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        // onCreate calls finish() right after starting the chooser, so the proxy is already
        // finishing without any result.
        assertTrue(proxy.isFinishing());
    }

    private File picture(NativeProxyActivity proxy, String name)
    {
        return new File(proxy.getExternalFilesDir(null), name);
    }

    private static void assertSize(File saved, int width, int height)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void photoIsScaledAndSavedUnlessCancelled()
    {
        bitmangoext.takePhoto(4, 3, "photo.png");
        NativeProxyActivity proxy = startProxy();
        ShadowActivity.IntentForResult camera = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 40x30 bitmap in the "data" extra, which is where onActivityResult looks for a camera
        // picture. It must come out scaled down to the requested 4x3.
        shadowOf(proxy).receiveResult(camera.intent, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertSize(picture(proxy, "photo.png"), 4, 3);
        assertTrue(proxy.isFinishing());

        bitmangoext.takePhoto(4, 3, "cancelled.png");
        proxy = startProxy();
        // A cancelled result with null data skips the decode-and-save branch entirely. So no file
        // is written, and the null intent is never read, yet the proxy still finishes.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(picture(proxy, "cancelled.png").exists());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void albumPictureIsReadScaledAndSaved()
    {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The proxy opens the picked Uri through getContentResolver(). This registered stream is
        // what it decodes: a 40x30 PNG that must be saved at 8x6.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        bitmangoext.selectAlbum(8, 6, "album.png");
        NativeProxyActivity proxy = startProxy();
        Intent gallery = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        shadowOf(proxy).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertSize(picture(proxy, "album.png"), 8, 6);
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void rotationIsLockedUnlessAutoRotateIsOn()
    {
        // Auto-rotate on (1) means no lock; turning it off (0) makes isRotationLock() true.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertFalse(bitmangoext.isRotationLock());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertTrue(bitmangoext.isRotationLock());
    }

    @Test
    public void userLevelComesFromTheManifest()
    {
        // The expected "1" must match the value the test manifest carries.
        assertEquals("1", bitmangoext.GetUserLevel());
    }

    @Test
    public void bannerHeightIsInPixels()
    {
        float density = activity.getResources().getDisplayMetrics().density;
        // AdSize.BANNER is 50 dp tall. At a density of 1.5 the expected value is Math.round(75.0)
        // = 75 pixels.
        assertEquals(Math.round(50 * density), bitmangoext.GetBannerHeightInPixel(AdSize.BANNER));
    }

    @Test
    public void mediaVolumeIsSetAndRead()
    {
        // Two different values are set in turn, so a default volume that happened to match cannot
        // pass the test.
        bitmangoext.SetMediaVolume(5);
        assertEquals(5, bitmangoext.GetMediaVolume());
        bitmangoext.SetMediaVolume(3);
        assertEquals(3, bitmangoext.GetMediaVolume());
    }

    @Test
    public void plusOneButtonIsPlacedReinitializedAndRemoved()
    {
        bitmangoext.makePlusOneButton("https://example.com/a", 0, 2, 10, 20);
        // The button is wrapped in its own FrameLayout. That wrapper is added to the activity's
        // content view, and its margins carry the requested x and y.
        FrameLayout layout = (FrameLayout) bitmangoext.plusOneButton.getParent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(activity.findViewById(android.R.id.content), layout.getParent());
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        // A second call keeps the same wrapper and only reinitializes the button. The new URL
        // shows up as its tag, and the new margins are not checked.
        bitmangoext.makePlusOneButton("https://example.com/b", 0, 2, 30, 40);
        assertEquals(layout, bitmangoext.plusOneButton.getParent());
        assertEquals("https://example.com/b", bitmangoext.plusOneButton.getTag());

        bitmangoext.removePlusOneButton();
        assertNull(layout.getParent());
        // Removing again, when there is no button, logs this message under the tag "bitmangoext"
        // instead of throwing.
        bitmangoext.removePlusOneButton();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("bitmangoext");
        assertEquals("Failed to remove plusonebutton cause do not exist.", logged.get(logged.size() - 1).msg);
    }

    @Test
    public void hasPermissionTellsUndeclaredDeclaredAndGranted()
    {
        assertEquals(0, bitmangoext.HasPermission("android.permission.READ_CONTACTS"));
        assertEquals(1, bitmangoext.HasPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(2, bitmangoext.HasPermission(CAMERA));
    }

    @Test
    public void grantPermissionAnswersWithoutAskingWhenItCan()
    {
        bitmangoext.grantPermission(activity, "android.permission.READ_CONTACTS");
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        bitmangoext.grantPermission(activity, CAMERA);
        // No idle runs before this check, so both answers reach the listener synchronously. 0 is
        // for an undeclared permission, 2 for one already granted, and neither asks the user.
        assertEquals(Arrays.asList("permission 0", "permission 2"), heard);
    }

    /**
     * Follows a declared but ungranted permission through the real request path. Robolectric
     * records the permission dialog as an activity started for a result, so the test answers it
     * with the names and results extras.
     */
    private void answerPermissionRequest(int grant)
    {
        bitmangoext.grantPermission(activity, CAMERA);
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {CAMERA})
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant}));
        idle();
        // The empty fragment list shows the helper fragment removed itself once it had answered. A
        // second request could not start cleanly without that.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void grantPermissionAsksThroughTheFragment()
    {
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // PERMISSION_GRANTED maps to 2 and PERMISSION_DENIED to 1, matching
        // NativeInterfaceListener's codes.
        assertEquals(Arrays.asList("permission 2", "permission 1"), heard);
    }
}
