/*
 * Checks the banner and interstitial wrappers that Unity constructs, running over MMSDK's
 * placeholder ads. Both listeners write into the same heard list with the same words, so each test
 * uses only one kind of ad. Ad callbacks are posted to the main looper, so every step is followed
 * by idle() before anything is checked. noNetwork() makes MMSDK's connectivity check fail, which
 * drives the error paths.
 */
package com.selvevik.mmplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 14 and 15: the ad wrappers that Unity constructs, over the ad SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MMediaTest
{
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private ViewGroup content;

    private final MMUnityAdBannerListener bannerListener = new MMUnityAdBannerListener()
    {
        public void onBannerAdLoaded() { heard.add("loaded"); }
        public void onBannerError(String message) { heard.add("error " + message); }
        public void onBannerAdClicked() { heard.add("clicked"); }
    };

    private final MMUnityAdListener interstitialListener = new MMUnityAdListener()
    {
        public void onAdLoaded() { heard.add("loaded"); }
        public void onError(String message) { heard.add("error " + message); }
        public void onInterstitialDisplayed() { heard.add("displayed"); }
        public void onInterstitialDismissed() { heard.add("dismissed"); }
        public void onAdClicked() { heard.add("clicked"); }
    };

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The banner wrappers add their containers as children of this view; lastAdded() reads the
        // newest one.
        content = activity.findViewById(android.R.id.content);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void noNetwork()
    {
        // With no active network, MMSDK.hasNetwork returns false. The ad then posts a failure
        // carrying "No network connection".
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ViewGroup lastAdded()
    {
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerIsPinnedAndReportsLoadAndClick() throws Exception
    {
        MMediaBanner banner = new MMediaBanner("203888", true, bannerListener);
        idle();
        // inlineAd is private, so the test reads it by reflection: it is set once the banner has
        // loaded, and Destroy() clears it.
        Field ad = MMediaBanner.class.getDeclaredField("inlineAd");
        ad.setAccessible(true);
        assertNotNull(ad.get(banner));
        banner.Destroy();
        assertNull(ad.get(banner));
        // After Destroy the container is still the newest child of content, pinned bottom-centre
        // because the banner was built with true.
        ViewGroup bottom = lastAdded();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        // The container's first child is the placeholder ad, whose click listener reports
        // "clicked" even after Destroy.
        bottom.getChildAt(0).performClick();

        new MMediaBanner("203888", false, bannerListener);
        idle();
        // Passing false pins the second banner to the top instead.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) lastAdded().getLayoutParams()).gravity);
        assertEquals(List.of("loaded", "clicked", "loaded"), heard);
    }

    @Test
    public void bannerFailuresAddNoAdOrReportTheError()
    {
        int children = content.getChildCount();
        new MMediaBanner("203888", true, null);
        idle();
        // With a null listener no container is added, so the child count stays the same.
        assertEquals(children, content.getChildCount());

        noNetwork();
        new MMediaBanner("203888", true, bannerListener);
        idle();
        assertEquals(List.of("error No network connection"), heard);
    }

    @Test
    public void interstitialLoadsShowsAndReportsClickAndClose()
    {
        MMediaInterstitial interstitial = new MMediaInterstitial("203889", interstitialListener);
        interstitial.LoadInterstitial();
        idle();
        interstitial.ShowInterstitial();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Dismissing the dialog triggers its dismiss listener, which reports "dismissed".
        ad.dismiss();
        idle();
        assertEquals(List.of("loaded", "displayed", "clicked", "dismissed"), heard);
    }

    @Test
    public void interstitialFailuresShowNothingOrReportTheError()
    {
        MMediaInterstitial interstitial = new MMediaInterstitial("203889", interstitialListener);
        // Showing before any load makes InterstitialAd.show throw MMException. The wrapper catches
        // it, because the test goes on: no dialog appears and nothing reaches heard.
        interstitial.ShowInterstitial();
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        noNetwork();
        interstitial.LoadInterstitial();
        idle();
        // The list holds only the error, which confirms that the failed show earlier reported
        // nothing to the listener.
        assertEquals(List.of("error No network connection"), heard);
    }
}
