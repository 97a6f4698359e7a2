/*
 * Declares the callbacks the interstitial wrapper uses to report ad load, error, display,
 * dismissal and click.
 */
package com.selvevik.mmplugin;

public interface MMUnityAdListener
{
	public void onAdLoaded();
	public void onError(String message);
	public void onInterstitialDisplayed();
	public void onInterstitialDismissed();
	public void onAdClicked();
}
