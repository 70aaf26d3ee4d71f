/*
 * Drives MainmenuActivity under Robolectric, with BillingStore answering the billing bind so
 * purchase flows run end to end. Each test resets the menu's statics, registers the store and
 * builds a fresh menu. Links are tapped by calling the WebView client's shouldOverrideUrlLoading,
 * and purchase answers come back through callOnActivityResult. Assertions cover which page the
 * menu loads (index1.html while ads show, index.html once they are removed), where the shared
 * banner sits, the exit dialog and how often the full-screen ad is shown and requested again.
 */
package com.mivevan.analytical;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainmenuActivityTest {
	static final String MENU_AD = "file:///android_asset/www/index1.html";
	static final String MENU = "file:///android_asset/www/index.html";
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new store for each test, which owns nothing and declines payment until own or pay is
	 * called.
	 */
	BillingStore store = new BillingStore(app);
	ActivityController<MainmenuActivity> controller;
	MainmenuActivity menu;

	@Before
	public void startMenu() {
		MainmenuActivity.banner = null;
		MainmenuActivity.interstitial = null;
		MainmenuActivity.adCounter = 0;
		// Registered before the menu is built, so any bind made while it starts gets this store.
		// Robolectric hands it to every bind not matched otherwise.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		controller = Robolectric.buildActivity(MainmenuActivity.class).setup();
		menu = controller.get();
	}

	WebView webview(Activity activity) {
		return activity.findViewById(R.id.webview);
	}

	void tap(String url) {
		// Calls the page's WebViewClient directly, as a link tap inside the page would, without
		// loading anything.
		shadowOf(webview(menu)).getWebViewClient().shouldOverrideUrlLoading(webview(menu), url);
	}

	boolean removeAdsFlag() {
		return menu.readState(app.getString(R.string.IN_APP_ID_REMOVE_ADS), false);
	}

	/** The store's purchase screen answers the request the menu started, as the host delivers it. */
	void answerPurchase() {
		// 10001 is inapppurchase.REQUEST_CODE, so this proves the menu launched the store's
		// purchase screen.
		assertEquals(10001, shadowOf(menu).getLastIntentSenderRequest().requestCode);
		Intent answer = store.purchaseResult();
		// A missing RESPONSE_CODE counts as 1 here, so only an explicit 0 maps to RESULT_OK.
		int result = answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// inapppurchase reads only the data, not resultCode, but the call is made the way the host
		// would make it.
		shadowOf(menu).callOnActivityResult(10001, result, answer);
	}

	@Test
	public void showsMenuWithRemoveAdsLink() {
		assertEquals(MENU_AD, shadowOf(webview(menu)).getLastLoadedUrl());
		assertTrue(webview(menu).getSettings().getBuiltInZoomControls());
	}

	@Test
	public void linkOpensTopicPageWithSharedBannerAndBackReturns() {
		String topic = "file:///android_asset/www/series.html";
		tap(topic);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AnalyticalActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(topic, intent.getStringExtra("url"));
		// Each page opened from the menu adds one toward the full-screen ad.
		assertEquals(1, MainmenuActivity.adCounter);

		// Follows the platform's order: the menu pauses, the page is created and shown, then the
		// menu stops, and by then the banner has moved into the page.
		controller.pause();
		ActivityController<AnalyticalActivity> pageController = Robolectric.buildActivity(AnalyticalActivity.class, intent).setup();
		AnalyticalActivity page = pageController.get();
		controller.stop();
		assertEquals(topic, shadowOf(webview(page)).getLastLoadedUrl());
		assertSame(page.findViewById(R.id.ad), AdViewClass.myView.getParent());
		View spinner = page.findViewById(R.id.progress_small_title);
		// Progress below 100 shows the small spinner, and 100 hides it again.
		shadowOf(webview(page)).getWebChromeClient().onProgressChanged(webview(page), 40);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		shadowOf(webview(page)).getWebChromeClient().onProgressChanged(webview(page), 100);
		assertEquals(View.INVISIBLE, spinner.getVisibility());

		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		pageController.pause();
		// The menu returns through restart, start and resume, and the banner must be attached to
		// the menu once more.
		controller.restart().start().resume();
		assertSame(menu.findViewById(R.id.ad), AdViewClass.myView.getParent());
	}

	@Test
	public void backAsksToExitWithExitCancelAndRate() {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Exit...", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button clicks are delivered through a handler, so the looper is idled before each
		// check.
		shadowOf(getMainLooper()).idle();
		assertFalse(menu.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Neutral opens the store listing for this package.
		assertEquals("market://details?id=com.mivevan.analytical", rate.getDataString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void fullScreenAdShowsAfterThreePagesAndIsRequestedAgain() {
		Interstitials first = MainmenuActivity.interstitial;
		// The load answers posted during setup have already run, so the first full-screen ad is
		// loaded.
		assertEquals(Interstitials.AD_LOADED, first.getAdSate());
		// Three pages counted: the next resume shows the ad and resets the count to 0.
		MainmenuActivity.adCounter = 3;
		controller.pause().resume();
		assertEquals(Interstitials.AD_SHOWN, first.getAdSate());
		assertEquals(0, MainmenuActivity.adCounter);

		// The resume after a shown ad replaces it with a freshly requested one.
		controller.pause().resume();
		Interstitials second = MainmenuActivity.interstitial;
		assertNotSame(first, second);
		// After a failed load (code 2) and a count of 4, resume swaps in a new request and still
		// zeroes the count. Idling then lets that request's loaded answer arrive.
		second.onAdFailedToLoad(2);
		MainmenuActivity.adCounter = 4;
		controller.pause().resume();
		assertNotSame(second, MainmenuActivity.interstitial);
		assertEquals(0, MainmenuActivity.adCounter);
		shadowOf(getMainLooper()).idle();
		assertEquals(Interstitials.AD_LOADED, MainmenuActivity.interstitial.getAdSate());
	}

	@Test
	public void fullScreenAdIsRequestedAgainWhenMenuIsRecreated() {
		MainmenuActivity.adCounter = 3;
		// recreate rebuilds the menu while the static count stays at 3. The rebuilt menu's request
		// must load (idle) before the resume can show it.
		controller.recreate();
		shadowOf(getMainLooper()).idle();
		controller.pause().resume();
		assertEquals(Interstitials.AD_SHOWN, MainmenuActivity.interstitial.getAdSate());
		assertEquals(0, MainmenuActivity.adCounter);
	}

	@Test
	public void unpaidPurchaseChangesNothing() {
		tap("file:///android_asset/www/inapp.html");
		// The store declines payment (RESPONSE_CODE 1), so nothing is saved and the ad-carrying
		// page and banner remain.
		answerPurchase();
		assertFalse(removeAdsFlag());
		assertEquals(MENU_AD, shadowOf(webview(menu)).getLastLoadedUrl());
		assertTrue(AdViewClass.myView.getLayoutParams().height > 0);
	}

	@Test
	public void boughtItemRemovesAds() {
		store.pay();
		tap("file:///android_asset/www/inapp.html");
		answerPurchase();
		assertTrue(removeAdsFlag());
		// A paid purchase reloads the ad-free page, collapses the banner and drops the full-screen
		// ad.
		assertEquals(MENU, shadowOf(webview(menu)).getLastLoadedUrl());
		assertEquals(0, AdViewClass.myView.getLayoutParams().height);
		assertNull(MainmenuActivity.interstitial);
	}

	@Test
	public void alreadyOwnedItemSavesFlag() {
		// For an owned item getBuyIntent answers 7, so the flag is saved during the tap without
		// any purchase screen.
		store.own(app.getString(R.string.IN_APP_ID_REMOVE_ADS));
		tap("file:///android_asset/www/inapp.html");
		assertTrue(removeAdsFlag());
		// The switch to index.html is checked only after the window regains focus.
		menu.onWindowFocusChanged(true);
		assertEquals(MENU, shadowOf(webview(menu)).getLastLoadedUrl());
	}

	@Test
	public void removeAdsWithoutNetworkShowsMessage() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap("file:///android_asset/www/inapp.html");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(dialog).getTitle().toString());
		assertEquals("Unable to process the request, please check WIFI or GPRS settings and try again later.",
				shadowOf(dialog).getMessage().toString());
		// Without a network no purchase screen is ever requested.
		assertNull(shadowOf(menu).getLastIntentSenderRequest());
	}
}
