// Stand-in for the Millennial Media ad SDK (an ad service served by no registry). Its ads are
// plain placeholders: one solid colour with the word "Ad". They need an active network, as real
// ads do, and every listener call comes on the UI thread.
package com.millennialmedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MMSDK
{
    private static Context context;

    public static boolean isInitialized()
    {
        return context != null;
    }

    public static void initialize(Activity activity)
    {
        context = activity.getApplicationContext();
    }

    static void checkPlacementId(String placementId) throws MMException
    {
        if (placementId == null || placementId.isEmpty())
        {
            throw new MMException("a placement id is required");
        }
    }

    static boolean hasNetwork(Context context)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static void onUiThread(Runnable call)
    {
        new Handler(Looper.getMainLooper()).post(call);
    }

    static TextView placeholder(Context context, int colour)
    {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(colour);
        ad.setGravity(Gravity.CENTER);
        return ad;
    }
}
