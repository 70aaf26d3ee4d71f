// Stand-in for the ad SDK's AdListener (the ad network can't be reached here): the app overrides these.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int errorCode) {}
	public void onAdOpened() {}
	public void onAdClosed() {}
	public void onAdLeftApplication() {}
}
