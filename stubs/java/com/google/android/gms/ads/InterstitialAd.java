// Stand-in for the ad SDK's full-screen ad: no ad network is reached. Each load is answered later
// on the main thread with a blank ad; showing a loaded one reports it opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	/**
	 * The id is ignored here; the ad SDK's loadAd throws unless one was set.
	 */
	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null) listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		if (listener != null) listener.onAdOpened();
	}
}
