/*
 * Places a 320x50 inline ad at the top or bottom of the current Unity activity and passes its
 * load, error and click events to a banner listener. The constructor captures the activity and
 * starts CreateInline. CreateInline does all SDK and view work on the UI thread: it initializes
 * the SDK if needed, builds a container, requests the ad and adds the container over the
 * activity's content. The SDK then calls back into this object.
 */
package com.selvevik.mmplugin;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.unity3d.player.UnityPlayer;

public class MMediaBanner implements InlineAd.InlineListener {

	private InlineAd inlineAd;
	private String TAG = "MMediaPlugin.Banner";
	private String mmId;
	private boolean isBottom;
	private MMUnityAdBannerListener listener;
	private InlineAd.InlineAdMetadata inlineAdMetadata;
	private Activity activity;
	/**
	 * Holds this banner so the anonymous Runnable in CreateInline, where this means the Runnable,
	 * can register the banner as the ad listener.
	 */
	private InlineAd.InlineListener self;
	
	public MMediaBanner(String mmId, boolean isBottom, MMUnityAdBannerListener bannerListener)
	{
		this.mmId = mmId;
		this.isBottom = isBottom;
		this.listener = bannerListener;
		this.activity = UnityPlayer.currentActivity;
		this.self = this;
		// No ad is created when the listener is null, so the callbacks below, which call the
		// listener without a check, are never registered.
		if(this.listener == null)
		{
			Log.e(TAG, "MMediaBanner bannerListener is null");
		}
		else
		{
			CreateInline();
		}		
	}
	
	/**
	 * Returns at once because the work is queued on the UI thread, so inlineAd stays null until
	 * that Runnable has run.
	 */
	public void CreateInline()
	{		
		activity.runOnUiThread(
				new Runnable() {
					
					@Override
					public void run() {
						try
						{
							// The guard skips initialization when the SDK is already set up, for
							// example by the interstitial wrapper.
							if(!MMSDK.isInitialized())
							{
								MMSDK.initialize(activity);
							}
						
							// Create ad layout params.
					        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					        // Create internal view.
					        LinearLayout internalView = new LinearLayout(UnityPlayer.currentActivity);
					        lp.weight = 1;

					        internalView.setLayoutParams(lp);
				     
				            inlineAd = InlineAd.createInstance(mmId,internalView);
				            if (null != inlineAd)
				            {
				        		// Request ad.
				        		inlineAd.setRefreshInterval(30000);
				        		// The refresh interval above is 30000 ms, which is 30 seconds, and
				        		// the request asks for a fixed 320 by 50 size.
				        		inlineAdMetadata = new InlineAd.InlineAdMetadata().setAdSize(new InlineAd.AdSize(320, 50));
				        		// The listener is set before the request so that the request's
				        		// outcome is delivered to this object.
				        		inlineAd.setListener(self); 
				        		inlineAd.request(inlineAdMetadata);		        		 
				        		
				        		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				        				FrameLayout.LayoutParams.WRAP_CONTENT,
				        				FrameLayout.LayoutParams.WRAP_CONTENT);
				        		
				        		// The container is always centered horizontally, so isBottom true
				        		// gives BOTTOM|CENTER_HORIZONTAL and false gives
				        		// TOP|CENTER_HORIZONTAL.
				        		if(isBottom)
				        		{
				        			params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
				        		}
			        			else
			        			{
			        				params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
			        			}
				        		// addContentView adds the container on top of the existing Unity
				        		// view rather than replacing it.
				        		activity.addContentView(internalView, params);
				        	}
				        }			        
				        catch (MMException e)
				        {
				            // Creation failures reach the listener as an error; no view is added.
				            Log.e(TAG, "Error creating inline ad", e);
				            listener.onBannerError(e.getMessage());
				        }
				        
					}
				});
		
		 
	}

	/**
	 * Only logs, because the banner is already visible once CreateInline has added its container.
	 */
	public void ShowInLine()
	{		
		Log.d(TAG, "showinline");
	}
	
	@Override
	public void onRequestSucceeded(InlineAd inlineAd) {
		Log.d(TAG, "Inline Ad loaded.");
		listener.onBannerAdLoaded();
	}

	@Override
	public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus errorStatus) {
		Log.d(TAG, errorStatus.toString());
		// The error status text becomes the message passed to the listener.
		listener.onBannerError(errorStatus.toString());
	}

	@Override
	public void onClicked(InlineAd inlineAd) {
		Log.d(TAG, "Inline Ad clicked.");
		listener.onBannerAdClicked();
	}

	/**
	 * Resize, expand, collapse and leave-application events are only logged and never reach the
	 * listener.
	 */
	@Override
	public void onResize(InlineAd inlineAd, int width, int height) {
		Log.d(TAG, "Inline Ad starting resize.");
	}

	@Override
	public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {
		Log.d(TAG, "Inline Ad resized.");
	}

	@Override
	public void onExpanded(InlineAd inlineAd) {
		Log.d(TAG, "Inline Ad expanded.");
	}

	@Override
	public void onCollapsed(InlineAd inlineAd) {
		Log.d(TAG, "Inline Ad collapsed.");
	}

	@Override
	public void onAdLeftApplication(InlineAd inlineAd) {
		Log.d(TAG, "Inline Ad left application.");
	}
	
	public void Destroy()
	{
		// Only clears this reference, and the container added by CreateInline stays in the
		// activity.
		if(null!=inlineAd)
		{
			inlineAd=null;	
		}
	}
}
