/*
 * Wraps one interstitial ad for the current Unity activity and reports its lifecycle to an
 * MMUnityAdListener. The constructor queues creation on the UI thread, and LoadInterstitial and
 * ShowInterstitial queue their own UI-thread steps. Each step checks for a non-null instance. SDK
 * callbacks come back to this object, which forwards load, load failure, display, close and click
 * to the listener.
 */
package com.selvevik.mmplugin;

import android.app.Activity;
import android.util.Log;

import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.unity3d.player.UnityPlayer;

public class MMediaInterstitial implements InterstitialAd.InterstitialListener {
	private InterstitialAd interstitialAd;
	private String TAG = "MMediaPlugin.Interstitial";
	private String mmId;
	private MMUnityAdListener listener;
	private Activity activity;
	/**
	 * Holds this object so the Runnable in CreateInterstitial can register it as the ad listener.
	 */
	private InterstitialAd.InterstitialListener self;
	
	public MMediaInterstitial(String mmId, MMUnityAdListener interstitialListener)
	{
		this.mmId = mmId;		
		this.listener = interstitialListener;
		this.activity = UnityPlayer.currentActivity;
		this.self = this;
		// Unlike the banner, creation starts even when the listener is null.
		CreateInterstitial();
		
		
	}
	
	/**
	 * Until the queued Runnable runs, interstitialAd is null, so Load and Show calls made before
	 * then do nothing.
	 */
	public void CreateInterstitial()
	{		
		activity.runOnUiThread(
				new Runnable() {
					
					@Override
					public void run() {
						try {
							// Create the interstitial ad instance.
							if(!MMSDK.isInitialized())
							{
								MMSDK.initialize(activity);
							}
							
							// If this call or initialize throws, the field keeps its previous
							// value and the error goes to onError.
							interstitialAd = InterstitialAd.createInstance(mmId);

							// Set the listener to receive notifications for the interstitial ad.
							interstitialAd.setListener(self);
						}
						catch (MMException e)
						{
							Log.e(TAG, "Error creating interstitial ad", e);
							listener.onError(e.getMessage());
						}
						
					}
				});
		
		 
	}

	/**
	 * Queued steps run in the order they were posted, so a load requested from the same thread
	 * after construction runs after creation.
	 */
	public void LoadInterstitial()
	{		
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Make sure we have an ad instance to work with.
						try
						{
							if (interstitialAd != null)
							{
								interstitialAd.load(activity, null);
							}
						}
						catch (Exception e)
						{
							// This catch only logs and does not notify the listener.
							Log.v(TAG, "Unable to load interstitial ad content, exception occurred", e);
						}
					}
				});
		
	}
	
	/**
	 * Checks only that an instance exists; a show that the SDK rejects reaches onShowFailed, which
	 * only logs.
	 */
	public void ShowInterstitial()
	{		
		activity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try
						{
							if (interstitialAd != null)
							{
								interstitialAd.show(activity);
							}
						}
						catch (MMException e)
						{
							Log.v(TAG, "Unable to show interstitial ad content, exception occurred", e);
						}
					}
				});
		
	}


	@Override
	public void onAdLeftApplication(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad left application.");
	}

	@Override
	public void onClicked(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad clicked.");
		listener.onAdClicked();
	}

	@Override
	public void onClosed(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad closed.");
		listener.onInterstitialDismissed();
	}

	/**
	 * Expiry is only logged, and the listener is not told.
	 */
	@Override
	public void onExpired(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad expired.");
		
	}

	@Override
	public void onLoadFailed(InterstitialAd interstitialAd,
			InterstitialAd.InterstitialErrorStatus errorStatus) {
		Log.i(TAG, "Interstitial Ad load failed." + errorStatus.toString());
		// A load failure is reported to the listener as onError with the status text.
		listener.onError(errorStatus.toString());
	}

	@Override
	public void onLoaded(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad loaded.");
		listener.onAdLoaded();
	}

	@Override
	public void onShowFailed(InterstitialAd interstitialAd,
			InterstitialAd.InterstitialErrorStatus errorStatus) {
		Log.i(TAG, "Interstitial Ad show failed.");
	}

	@Override
	public void onShown(InterstitialAd interstitialAd) {
		Log.i(TAG, "Interstitial Ad shown.");
		listener.onInterstitialDisplayed();
	}
	
	/**
	 * After this, Load and Show find null and do nothing until CreateInterstitial is called again.
	 */
	public void Destroy()
	{
		if(null!=interstitialAd)
		{
			interstitialAd=null;	
		}
	}
}
