/*
 * Loads one full-screen ad when constructed and tracks its progress in AD_STATE, which callers
 * read through getAdSate. The class is its own AdListener, so load results update that state:
 * CREATED once the request is sent, LOADED on success, FAILED on failure, and SHOWN when
 * showFullScreenAd displays the ad. With remove-ads set, the constructor builds no ad and the
 * state stays FAILED, and showFullScreenAd drops the ad and its listener. The request location
 * comes from the same network, GPS and stored-fix chain as AdViewClass, and both classes share the
 * "LOCATION" preferences file.
 */
package com.mivevan.analytical;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Interstitials extends AdListener{
	
	private InterstitialAd interstitialAd;
	String TAG="Interstitials";
	Context m_pthis;
	public static final int AD_NOT_CREATED=0;
	public static final int AD_CREATED=1;
	public static final int AD_LOADED=2;
	public static final int AD_OPENED=3;
	public static final int AD_FAILED=4;
	public static final int AD_SHOWN=5;
	/**
	 * Its starting value is replaced at once by the constructor, so a freshly built instance
	 * reports either FAILED or CREATED.
	 */
	int AD_STATE=AD_NOT_CREATED;
	public boolean readState(String key , boolean def_value){
		SharedPreferences pref = m_pthis.getSharedPreferences(m_pthis.getResources().getString(R.string.IN_APP_PREF_NAME), 0);
		return pref.getBoolean(key, def_value);
	}
	void logError(String msg){
	}
	public Interstitials(Context mContext){
		logError("Interstitials");
		m_pthis=mContext;
		// Set before the remove-ads check, so an instance that builds no ad reports FAILED.
		AD_STATE=AD_FAILED;
		if (!readState(m_pthis.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), false)){
		logError("Interstitials created");
		interstitialAd = new InterstitialAd(m_pthis);
		// The ad unit comes from the fullscreen_app_id string resource.
		interstitialAd.setAdUnitId(m_pthis.getResources().getString(R.string.fullscreen_app_id));
		Location loc = getLocation();
		 AdRequest adRequest;
		 if(loc != null)
			 adRequest = new AdRequest.Builder().setLocation(loc).tagForChildDirectedTreatment(false).build();
		 else
			 adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
		interstitialAd.loadAd(adRequest);
		// The listener is attached after loadAd is called, and every later callback reaches this
		// object.
		interstitialAd.setAdListener(this);
		AD_STATE=AD_CREATED;
		}
	}
	 @Override
	    public void onAdLoaded() {
	        super.onAdLoaded();
	        // showFullScreenAd checks the ad's own isLoaded rather than this state before showing.
	        AD_STATE=AD_LOADED;
	        logError("Interstitials onAdLoaded");
	    }
	 @Override
	    public void onAdOpened() {
	        super.onAdOpened();
	        logError("Interstitials onAdOpened");
	    }
	 
	 @Override
	    public void onAdLeftApplication() {
	        super.onAdLeftApplication();
	        logError("Interstitials onAdLeftApplication");
	    }
	 @Override
	    public void onAdFailedToLoad(int errorCode) {
	        super.onAdFailedToLoad(errorCode);
	        // A failed load is not retried here. The state stays FAILED until another load, which
	        // only a new instance performs.
	        AD_STATE=AD_FAILED;
	        logError("Interstitials onAdFailedToLoad");
	    }
	 @Override
	    public void onAdClosed() {
	        super.onAdClosed();
	        logError("Interstitials onAdClosed");
	    }
	/**
	 * Detaches the listener and drops the ad, so later show calls do nothing and the state stays
	 * FAILED.
	 */
	public void nullAllListner(){
		logError("Interstitials nullAllListner");
		AD_STATE=AD_FAILED;
		if(interstitialAd!=null){
		interstitialAd.setAdListener(null);
		interstitialAd=null;
        }
	}
	public void showFullScreenAd(){
		logError("showFullScreenAd 00000");
		// An ad is shown only while remove-ads is false and the ad reports itself loaded.
		// Otherwise the call changes nothing.
		if(!readState(m_pthis.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false)){	if(interstitialAd!=null&& interstitialAd.isLoaded()){
			logError("showFullScreenAd 11111");	
			AD_STATE=AD_SHOWN;
			interstitialAd.show();
			}
		}else {
			// Once remove-ads is true, the first show request discards the ad for good.
			nullAllListner();
		}
	}
	/**
	 * Returns one of the AD_ constants above.
	 */
	public int getAdSate(){
		return AD_STATE;
	}
	
	/**
	 * Uses the same keys as AdViewClass, so a fix saved by either class is read back by both.
	 */
	public void saveLocation(Location location) {

		String mProvider = location.getProvider();
		long mTime = location.getTime();
		long mElapsedRealtimeNanos = 0;
		double mLatitude = location.getLatitude();
		double mLongitude = location.getLongitude();
		boolean mHasAltitude = location.hasAltitude();
		double mAltitude = location.getAltitude();
		boolean mHasSpeed = location.hasSpeed();
		float mSpeed = location.getSpeed();
		boolean mHasBearing = location.hasBearing();
		float mBearing = location.getBearing();
		boolean mHasAccuracy = location.hasAccuracy();
		float mAccuracy = location.getAccuracy();

		SharedPreferences locationdb = m_pthis.getSharedPreferences("LOCATION",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = locationdb.edit();

		editor.putBoolean("SAVED", true);
		editor.putString("mProvider", mProvider);
		editor.putLong("mTime", mTime);
		editor.putLong("mElapsedRealtimeNanos", mElapsedRealtimeNanos);
		editor.putFloat("mLatitude", (float) mLatitude);
		editor.putFloat("mLongitude", (float) mLongitude);
		editor.putBoolean("mHasAltitude", mHasAltitude);
		editor.putFloat("mAltitude", (float) mAltitude);
		editor.putBoolean("mHasSpeed", mHasSpeed);
		editor.putFloat("mSpeed", mSpeed);
		editor.putBoolean("mHasBearing", mHasBearing);
		editor.putFloat("mBearing", mBearing);
		editor.putBoolean("mHasAccuracy", mHasAccuracy);
		editor.putFloat("mAccuracy", mAccuracy);
		editor.commit();
	}

	/**
	 * Gives null until a fix has been saved. The has-flags decide which optional fields are
	 * restored or removed.
	 */
	public Location readLocation() {
		Location mlocation = null;
		SharedPreferences locationdb = m_pthis.getSharedPreferences("LOCATION",
				Context.MODE_PRIVATE);
		boolean checkPlace = locationdb.getBoolean("SAVED", false);
		if (checkPlace) {
			mlocation = new Location(locationdb.getString("mProvider", null));
			mlocation.setProvider(locationdb.getString("mProvider", null));
			mlocation.setTime(locationdb.getLong("mTime", 0));
			mlocation.setLatitude(locationdb.getFloat("mLatitude", 0));
			mlocation.setLongitude(locationdb.getFloat("mLongitude", 0));
			if (locationdb.getBoolean("mHasAltitude", false))
				mlocation.setAltitude(locationdb.getFloat("mAltitude", 0));
			else
				mlocation.removeAltitude();
			if (locationdb.getBoolean("mHasSpeed", false))
				mlocation.setSpeed(locationdb.getFloat("mSpeed", 0));
			else
				mlocation.removeSpeed();
			if (locationdb.getBoolean("mHasBearing", false))
				mlocation.setBearing(locationdb.getFloat("mBearing", 0));
			else
				mlocation.removeBearing();
			if (locationdb.getBoolean("mHasAccuracy", false))
				mlocation.setAccuracy(locationdb.getFloat("mAccuracy", 0));
			else
				mlocation.removeAccuracy();
			mlocation.setExtras(null);

		}
		return mlocation;
	}
	/**
	 * Prefers a fresh network fix, then GPS, saving whichever is found. If neither exists it falls
	 * back to the stored fix, which may be null.
	 */
	public Location getLocation() {
		Location location = null;

		LocationManager locManager = (LocationManager) m_pthis.getSystemService(Context.LOCATION_SERVICE);
		location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) { // location from network not null so save the
								// location
			saveLocation(location);
		} else {
			location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) { // location from gps not null so save the
									// location
				saveLocation(location);
			} else { // try to give the save location
				location = readLocation();
			}
		}

		return location;
	}
}
