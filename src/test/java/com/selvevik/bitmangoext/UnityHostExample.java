/*
 * Plays Unity's start-up sequence once and prints every return value and listener call instead of
 * asserting them. It installs the Unity activity and both listeners first, since the calls that
 * follow report through them. It reuses BitmangoextTest's helpers to call init() from a separate
 * thread and to drain the UI queue.
 */
package com.selvevik.bitmangoext;

import android.app.Activity;

import com.selvevik.mmplugin.MMUnityAdBannerListener;
import com.selvevik.mmplugin.MMUnityAdListener;
import com.selvevik.mmplugin.MMediaBanner;
import com.selvevik.mmplugin.MMediaInterstitial;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Example, not a test: plays Unity's part when the game starts, with Robolectric as the Android
 * host, and prints each result and each listener call. Run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void gameStarts() throws Exception
    {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        bitmangoext.setListener(new NativeInterfaceListener()
        {
            public void alertButtonClicked(String button) { System.out.println("listener: alertButtonClicked(" + button + ")"); }
            public void alertButtonCanceled() { System.out.println("listener: alertButtonCanceled()"); }
            public void OnPermissionGranted(int result) { System.out.println("listener: OnPermissionGranted(" + result + ")"); }
        });
        ((NativeInterfaceApplication) RuntimeEnvironment.getApplication()).SetListener(new MemoryListener()
        {
            public void onTrimMemory(int level, String pss) { System.out.println("listener: onTrimMemory(" + level + ", " + pss + ")"); }
            public void onLowMemory() { System.out.println("listener: onLowMemory()"); }
        });

        // init() has to run off the test thread while the main looper is drained; calling it
        // directly here could wait on UI work that never runs.
        System.out.println("init() = " + BitmangoextTest.initFromUnityThread());
        System.out.println("GetUserLevel() = " + bitmangoext.GetUserLevel());
        System.out.println("HasPermission(CAMERA) = " + bitmangoext.HasPermission("android.permission.CAMERA"));
        System.out.println("isRotationLock() = " + bitmangoext.isRotationLock());
        bitmangoext.showAlert("Welcome", "Play again?", "Yes", "No");
        BitmangoextTest.idle();
        System.out.println("showAlert shown, back pressed:");
        // Pressing back, rather than a button, should print alertButtonCanceled().
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        BitmangoextTest.idle();

        // No reference is kept. The constructor starts the banner request itself, and its listener
        // output appears only once the queue is drained at the end.
        new MMediaBanner("banner-placement", true, new MMUnityAdBannerListener()
        {
            public void onBannerAdLoaded() { System.out.println("banner: onBannerAdLoaded()"); }
            public void onBannerError(String message) { System.out.println("banner: onBannerError(" + message + ")"); }
            public void onBannerAdClicked() { System.out.println("banner: onBannerAdClicked()"); }
        });
        MMediaInterstitial interstitial = new MMediaInterstitial("interstitial-placement", new MMUnityAdListener()
        {
            public void onAdLoaded() { System.out.println("interstitial: onAdLoaded()"); }
            public void onError(String message) { System.out.println("interstitial: onError(" + message + ")"); }
            public void onInterstitialDisplayed() { System.out.println("interstitial: onInterstitialDisplayed()"); }
            public void onInterstitialDismissed() { System.out.println("interstitial: onInterstitialDismissed()"); }
            public void onAdClicked() { System.out.println("interstitial: onAdClicked()"); }
        });
        interstitial.LoadInterstitial();
        // MMSDK posts every listener call to the main looper. Without this final drain, the banner
        // and interstitial callbacks would never print.
        BitmangoextTest.idle();
    }
}
