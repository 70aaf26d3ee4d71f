/*
 * Runs the app from launch to its first real screen in one Robolectric test. Progress is printed
 * to standard output. Up to 100 polls of 100 ms each, about 10 s, idle the main looper until the
 * splash is finishing.
 */
package com.mivevan.analytical;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.android.vending.billing.BillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: under Robolectric, the host's part of running the app. It installs the
 * store stand-in for the billing bind, launches the manifest's launcher activity, waits out the
 * splash, starts the activity it asked for and prints which activity is up and its page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new BillingStore(app));
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int waited = 0; waited < 100 && !splash.isFinishing(); waited++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		// Builds the activity from the intent the splash started; if the splash never got that far
		// this intent is null and launch throws.
		Activity up = launch(shadowOf(splash).getNextStartedActivity());
		WebView webview = up.findViewById(R.id.webview);
		System.out.println(up.getClass().getSimpleName() + " is up, showing " + shadowOf(webview).getLastLoadedUrl());
	}

	@SuppressWarnings("unchecked")
	Activity launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component name, so any activity of the app can be
		// started this way; the cast is unchecked.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("Starting " + type.getSimpleName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
