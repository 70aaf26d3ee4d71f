/*
 * Robolectric tests of the banner shared through AdViewClass.myView and of the location lookup in
 * Interstitials. Each test starts from cleared MainmenuActivity statics and builds real activities
 * through their lifecycles. The tests check where the banner is attached, its layout height and
 * rules, and that it does not take a destroyed screen as its context. Network state is switched
 * through the connectivity shadow, and posted work is run by idling the main looper.
 */
package com.mivevan.analytical;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class AdViewClassTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowConnectivityManager connectivity =
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

	@Before
	public void resetStatics() {
		// These statics outlive a test, so without this reset a banner, ad or page count left by
		// one test would leak into the next.
		MainmenuActivity.banner = null;
		MainmenuActivity.interstitial = null;
		MainmenuActivity.adCounter = 0;
	}

	/**
	 * Throws ClassCastException if the banner's params are not RelativeLayout ones.
	 */
	RelativeLayout.LayoutParams bannerParams() {
		return (RelativeLayout.LayoutParams) AdViewClass.myView.getLayoutParams();
	}

	@Test
	public void bannerTakesSmartBannerHeightAtBottomOnceLoaded() {
		MainmenuActivity menu = Robolectric.buildActivity(MainmenuActivity.class).setup().get();
		assertSame(menu.findViewById(R.id.ad), AdViewClass.myView.getParent());
		// On Robolectric's default 470 dp high mdpi screen, AdSize picks 50 dp, which at density 1
		// gives 50 px.
		assertEquals(AdSize.SMART_BANNER.getHeightInPixels(menu), bannerParams().height);
		assertEquals(RelativeLayout.TRUE, bannerParams().getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// The search runs from the banner downward, so the parent that shares this id is not
		// found. Whatever is found, the banner itself if it carries the id, must hold the very
		// same params object.
		assertSame(bannerParams(), AdViewClass.myView.findViewById(R.id.ad).getLayoutParams());
	}

	@Test
	public void bannerOutlivesTheScreenThatBuiltIt() {
		Intent intent = new Intent(app, AnalyticalActivity.class).putExtra("url", "file:///android_asset/www/series.html");
		// The page goes all the way through destroy before the menu exists, so the banner must end
		// up attached to the menu.
		AnalyticalActivity page = Robolectric.buildActivity(AnalyticalActivity.class, intent).setup().pause().stop().destroy().get();
		MainmenuActivity menu = Robolectric.buildActivity(MainmenuActivity.class).setup().get();
		assertSame(menu.findViewById(R.id.ad), AdViewClass.myView.getParent());
		// Checks only that the context is not that page object; it may be the application or
		// another activity.
		assertNotSame(page, AdViewClass.myView.getContext());

		// With banner cleared again, a menu taken through destroy must still not be the banner's
		// context.
		MainmenuActivity.banner = null;
		MainmenuActivity exited = Robolectric.buildActivity(MainmenuActivity.class).setup().pause().stop().destroy().get();
		assertNotSame(exited, AdViewClass.myView.getContext());
	}

	@Test
	public void bannerWaitsAtHeightZeroForNetwork() {
		// Kept so the same network can be restored after the menu has started without one.
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		connectivity.setActiveNetworkInfo(null);
		ActivityController<MainmenuActivity> controller = Robolectric.buildActivity(MainmenuActivity.class).setup();
		// With no network, the banner's slot stays collapsed at height 0.
		assertEquals(0, bannerParams().height);

		connectivity.setActiveNetworkInfo(network);
		// Pause and resume make the menu look at the network again. The ad's loaded answer is
		// posted to the main looper, hence the idle before the height is read.
		controller.pause().resume();
		shadowOf(getMainLooper()).idle();
		assertEquals(AdSize.SMART_BANNER.getHeightInPixels(controller.get()), bannerParams().height);
	}

	@Test
	public void bannerGoesOnResumeOnceAdsAreRemoved() {
		ActivityController<MainmenuActivity> controller = Robolectric.buildActivity(MainmenuActivity.class).setup();
		controller.get().saveState(app.getString(R.string.IN_APP_ID_REMOVE_ADS), true);
		// The saved flag takes effect on the next resume, which collapses the banner to 0.
		controller.pause().resume();
		assertEquals(0, bannerParams().height);
	}

	@Test
	public void locationComesFromNetworkThenGpsThenSavedCopy() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Interstitials ads = new Interstitials(app);
		// No last-known fix from either provider and nothing saved yet gives null.
		assertNull(ads.getLocation());

		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(51.5);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(48.25);
		gps.setLongitude(-122.0840575);
		gps.setAccuracy(5);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		// When both providers have a fix, the network one is returned even though only the GPS fix
		// carries an accuracy.
		assertSame(network, ads.getLocation());
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		assertSame(gps, ads.getLocation());

		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// With both providers empty, a rebuilt copy of the fix last returned (the GPS one) comes
		// back. Provider, latitude and accuracy match exactly, longitude only within 1e-4 of
		// -122.0840575, and no altitude is kept.
		Location saved = ads.getLocation();
		assertEquals(LocationManager.GPS_PROVIDER, saved.getProvider());
		assertEquals(48.25, saved.getLatitude(), 0);
		assertEquals(-122.08406, saved.getLongitude(), 1e-4);
		assertEquals(5, saved.getAccuracy(), 0);
		assertFalse(saved.hasAltitude());
	}
}
