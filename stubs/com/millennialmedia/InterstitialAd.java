// Stand-in for the Millennial Media ad SDK (see MMSDK): a full-screen dark green placeholder
// dialog, shown once per load.
package com.millennialmedia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Fakes the interstitial without fetching an ad: load succeeds whenever a network is active, and
 * show throws MMException unless a load that has not yet been shown came before it. onShowFailed,
 * onExpired and onAdLeftApplication are never called here.
 */
public class InterstitialAd
{
    public interface InterstitialListener
    {
        void onLoaded(InterstitialAd interstitialAd);
        void onLoadFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
        void onShown(InterstitialAd interstitialAd);
        void onShowFailed(InterstitialAd interstitialAd, InterstitialErrorStatus errorStatus);
        void onClosed(InterstitialAd interstitialAd);
        void onClicked(InterstitialAd interstitialAd);
        void onAdLeftApplication(InterstitialAd interstitialAd);
        void onExpired(InterstitialAd interstitialAd);
    }

    public static class InterstitialAdMetadata
    {
    }

    public static class InterstitialErrorStatus extends ErrorStatus
    {
        InterstitialErrorStatus(String description)
        {
            super(description);
        }
    }

    private InterstitialListener listener;
    private boolean loaded;

    public static InterstitialAd createInstance(String placementId) throws MMException
    {
        MMSDK.checkPlacementId(placementId);
        return new InterstitialAd();
    }

    public void setListener(InterstitialListener listener)
    {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata metadata)
    {
        if (!MMSDK.hasNetwork(context))
        {
            MMSDK.onUiThread(() -> listener.onLoadFailed(this, new InterstitialErrorStatus("No network connection")));
            return;
        }
        loaded = true;
        MMSDK.onUiThread(() -> listener.onLoaded(this));
    }

    public void show(Context context) throws MMException
    {
        if (!loaded)
        {
            throw new MMException("no interstitial ad is loaded");
        }
        loaded = false;
        TextView ad = MMSDK.placeholder(context, Color.rgb(0, 100, 0));
        ad.setOnClickListener((View view) -> listener.onClicked(this));
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener((DialogInterface closed) -> listener.onClosed(this));
        dialog.show();
        MMSDK.onUiThread(() -> listener.onShown(this));
    }
}
