/*
 * Manages one bottom banner ad inside a RelativeLayout container inflated from R.layout.service
 * and held in the static myView, which AnalyticalActivity attaches to its own layout. The
 * container starts at height 0, gets 1 pixel while a banner request is pending, grows to the
 * smart-banner height in onAdLoaded, and drops back to 0 in AdOnDestroy. No banner is built when
 * there is no network or when the remove-ads flag in the in-app preferences is true. Each request
 * carries the last network or GPS fix, or else the fix stored earlier in the "LOCATION"
 * preferences.
 */
package com.mivevan.analytical;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewClass {
	
	/**
	 * Null means no banner yet. createBanner and AdOnResume test it for that, and AdOnDestroy
	 * resets it so a later createBanner can build again.
	 */
	private AdView adView;
	String TAG="AdViewClass";
	Context temp;
	/**
	 * Static, so each new AdViewClass replaces the single container that every instance and the
	 * activity share.
	 */
	static RelativeLayout myView;
	LayoutInflater inflater = null;

	void logError(String msg){
	}
	/**
	 * Inflates with no parent and sets zero height, so the container takes no room until a banner
	 * exists.
	 */
	public AdViewClass(Context mContext){
		temp=mContext;
		inflater = (LayoutInflater)temp.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		myView= (RelativeLayout)inflater.inflate(R.layout.service, null);
		RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,0);
		myView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Reads a boolean from the preferences file named by R.string.IN_APP_PREF_NAME, opened with
	 * mode 0 (private). Gives def_value when the key was never written.
	 */
	public boolean readState(String key , boolean def_value){
		SharedPreferences pref = temp.getSharedPreferences(temp.getResources().getString(R.string.IN_APP_PREF_NAME), 0);
		return pref.getBoolean(key, def_value);
	}
	public void createBanner() {
		
		logError("createBanner");
		// A banner is built only once per adView lifetime, only with a network present, and only
		// while remove-ads is false.
		if(adView == null && isNetworkAvailable(temp)
				&& !readState(temp.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false)){
		logError("createBanner 000");
		// Takes the AdView declared with id ad inside the inflated layout rather than creating
		// one, so that layout must contain it.
		adView= myView.findViewById(R.id.ad);
		// Gives both the AdView and its container a 1 pixel, bottom-aligned slot while the request
		// is in flight; onAdLoaded swaps in the full height.
		RelativeLayout.LayoutParams   rel1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , 1);
		rel1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(rel1);
		myView.setLayoutParams(rel1);
		Location loc =getLocation();
		 AdRequest adRequest ;
		 // A known fix is attached to the request; with no fix at all the request goes out without
		 // a location.
		 if(loc != null )
			  adRequest = new AdRequest.Builder().setLocation(loc).tagForChildDirectedTreatment(false).build();
		 else 
			  adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
			// Code to be executed when an ad finishes loading.
			

			 @Override
		    public void onAdLoaded() {

		    	// getHeightInPixels converts the smart banner's dp height for this device, so a 50
		    	// dp banner at density 2.0 becomes 100 pixels.
		    	RelativeLayout.LayoutParams   rel1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AdSize.SMART_BANNER.getHeightInPixels(temp));
				rel1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adView.setLayoutParams(rel1);
				myView.setLayoutParams(rel1);
				
		    }

		    public void onAdOpened() {
		       
		    }

		    public void onAdClosed() {
		       
		    }

		    public void onAdLeftApplication() {
		    	 
		    }
		    public void onAdFailedToLoad(int reason) {

		    	// When a network is present, each failure sends a fresh request at once with a
		    	// newly looked-up location. Without a network nothing is retried and the container
		    	// keeps its 1 pixel height.
		    	if(isNetworkAvailable(temp)){
		    		
		    		Location loc = getLocation();
					 AdRequest adRequest;
					 if(loc != null)
						 adRequest = new AdRequest.Builder().setLocation(loc).tagForChildDirectedTreatment(false).build();
					 else
						 adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(false).build();
						adView.loadAd(adRequest);
		    	}
		          
		    }

		});
		
		}
		else if(adView == null && !isNetworkAvailable(temp)) {
			logError("createBanner 111");
			// No banner and no network: collapse to zero. With a network and remove-ads set,
			// neither branch runs and the layout is left as it is.
			RelativeLayout.LayoutParams   layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 0);
			myView.setLayoutParams(layoutParams);
		}
	}
	public void AdOnPause(){
		logError("AdOnPause 000");
		if(adView!=null){
			logError("AdOnPause 111");
			// Forwards the host's pause to the AdView. It does nothing while no banner exists.
			adView.pause();
		}
	}
	/**
	 * Resumes an existing banner or tries to build one. The remove-ads check runs afterwards so
	 * that a banner made before the flag was set is torn down.
	 */
	public void AdOnResume(){
		logError("AdOnResume 555");
		if(adView!=null){
			logError("AdOnResume 000");
			adView.resume();
			
		}else {
			logError("AdOnResume 111");
			createBanner();
		}
		if(readState(temp.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false)){
			AdOnDestroy();
		}
	}
	/**
	 * Works with or without a banner. It always clears adView and sets the container to zero
	 * height.
	 */
	public void AdOnDestroy() {
		logError("AdOnDestroy 000");
		if(adView!=null){
				adView.destroy();
		}	
		adView=null;
		RelativeLayout.LayoutParams   layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , 0);
		myView.setLayoutParams(layoutParams);
		logError("AdOnDestroy 111");
	}
	

	/**
	 * True only when the active network is reported both connected and available. Any exception
	 * during the lookup yields false.
	 */
	private boolean isNetworkAvailable(Context mContext) {
		
		boolean result = false;
		if (mContext != null) {
			try {
				ConnectivityManager cm = (ConnectivityManager) temp.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (null != networkInfo && networkInfo.isConnected() && networkInfo.isAvailable()) {
					result = true;
				}
			} catch (Exception ex) {
				result = false;
			}

		}
		return result;
	}
	/**
	 * The network provider is tried first, then GPS, and either fresh fix overwrites the stored
	 * one. Only when both are null does the stored fix, or null, come back.
	 */
	private Location getLocation() {
		Location location = null;

		LocationManager locManager = (LocationManager) temp.getSystemService(Context.LOCATION_SERVICE);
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
	/**
	 * Each numeric field is stored as a float. Latitude and longitude therefore keep about seven
	 * significant digits, so 51.123456789 reads back near 51.12346.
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

		SharedPreferences locationdb = temp.getSharedPreferences("LOCATION",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = locationdb.edit();

		editor.putBoolean("SAVED", true);
		editor.putString("mProvider", mProvider);
		editor.putLong("mTime", mTime);
		// The elapsed-realtime value is always written as 0.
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
		// commit writes synchronously, so the fix is on disk before getLocation returns.
		editor.commit();
	}
	/**
	 * Returns null until saveLocation has set SAVED. Otherwise it rebuilds a Location, and each
	 * has-flag decides whether the stored value is set or the field removed.
	 */
	public Location readLocation() {
		Location mlocation = null;
		SharedPreferences locationdb = temp.getSharedPreferences("LOCATION",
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
}
