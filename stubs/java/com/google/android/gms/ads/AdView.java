// Stand-in for the ad SDK's banner view: no ad network is reached. It shows a plain solid block
// where the banner goes, and answers each load later on the main thread with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Always reports a load with no network call, unlike the ad SDK, which can fail.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onAdLoaded();
		});
	}

	public void pause() {}

	public void resume() {}

	public void destroy() {
		listener = null;
	}
}
