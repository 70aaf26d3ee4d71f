/*
 * Tests Splash, which shows a logo, then a splash view, then starts the menu from a background
 * timer thread held in its field t. Statics are reset with adCounter at 5, so a start of the menu
 * can be seen to zero it. Only tests that call installStore supply a billing service to the bind.
 * The remove-ads flag is read straight from the preferences file that inapppurchase writes.
 */
package com.mivevan.analytical;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.BillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	Application app = RuntimeEnvironment.getApplication();
	BillingStore store = new BillingStore(app);

	@Before
	public void resetStatics() {
		MainmenuActivity.banner = null;
		MainmenuActivity.interstitial = null;
		MainmenuActivity.adCounter = 5;
	}

	void installStore() {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	boolean removeAdsFlag() {
		return app.getSharedPreferences(app.getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE)
				.getBoolean(app.getString(R.string.IN_APP_ID_REMOVE_ADS), false);
	}

	@Test
	public void showsLogoThenSplashThenOpensMenu() throws Exception {
		installStore();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.logo).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.splash).getVisibility());

		// The timer runs on its own thread in real time, so the test waits 4.5 s and then idles
		// the main looper so queued UI work runs.
		Thread.sleep(4500);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, splash.findViewById(R.id.logo).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash).getVisibility());
		// Past the logo phase, but the menu has not been started yet.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// join waits for the timer thread to end before the menu start is checked.
		splash.t.join();
		shadowOf(getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainmenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, MainmenuActivity.adCounter);
		assertTrue(splash.isFinishing());
		assertFalse(removeAdsFlag());
	}

	@Test
	public void restoresOwnedRemoveAdsItem() {
		store.own(app.getString(R.string.IN_APP_ID_REMOVE_ADS));
		installStore();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The bind reached the store during setup, so proceed is already true and the owned item
		// is saved.
		assertTrue(splash.purchse.proceed);
		assertTrue(removeAdsFlag());

		MainmenuActivity menu = Robolectric.buildActivity(MainmenuActivity.class).setup().get();
		WebView webview = menu.findViewById(R.id.webview);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void proceedsWhenStoreCannotBeReached() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// With no store registered the bind gives no usable service; inapppurchase still sets
		// proceed and saves nothing.
		assertTrue(splash.purchse.proceed);
		assertFalse(removeAdsFlag());
	}

	@Test
	public void opensMenuWithoutStoreOnceAdsAreRemoved() throws Exception {
		app.getSharedPreferences(app.getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.IN_APP_ID_REMOVE_ADS), true).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// With ads already removed, Splash creates no inapppurchase at all, yet its timer still
		// opens the menu.
		assertNull(splash.purchse);

		splash.t.join();
		shadowOf(getMainLooper()).idle();
		assertEquals(MainmenuActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backStopsTimerAndOpensNoMenu() throws Exception {
		installStore();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Thread timer = splash.t;
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// Waits at most 1 s: back must end the timer early rather than let it run its full delay.
		timer.join(1000);
		assertFalse(timer.isAlive());
		shadowOf(getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
