/*
 * Hosts the main menu as a WebView showing bundled HTML pages and manages the optional remove-ads
 * purchase and the banner and interstitial ads around it. On create it loads either the
 * ad-supported index1.html or the ad-free index.html, based on a boolean remove-ads flag kept in
 * SharedPreferences. Links tapped in the page either start the purchase flow or open
 * AnalyticalActivity and bump a shared counter. When focus or control returns after a purchase,
 * the stored flag is checked again. If it is set, the page is reloaded ad-free and the ads are
 * torn down.
 */
package com.mivevan.analytical;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MainmenuActivity extends Activity {

	/**
	 * Static, so one banner instance is created with the application context and then reused by
	 * every later instance of this activity in the same process.
	 */
	static AdViewClass banner;
	/**
	 * Category codes returned by screenType; only the large and extra-large codes (7 to 11) change
	 * the WebView's initial zoom.
	 */
	public static final int SMALL_LDPI_SCREEN = 1;
	public static final int SMALL_HDPI_SCREEN= 2;
	// Normal screen - width and height
	public static final int NORMAL_LDPI_SCREEN= 3;
	public static final int NORMAL_MDPI_SCREEN = 4;
	public static final int NORMAL_HDPI_SCREEN= 5;
	public static final int NORMAL_XHDPI_SCREEN = 6;
	// Large screen - width and height
	public static final int LARGE_LDPI_SCREEN= 7;
	public static final int LARGE_MDPI_SCREEN = 8;
	public static final int LARGE_HDPI_SCREEN= 9;
	// Extra Large screen - width and height
	public static final int EX_LARGE_MDPI_SCREEN = 10;
	public static final int EX_LARGE_HDPI_SCREEN= 11;
	public static final int DEFAULT_SCREEN = 12;
	/**
	 * Shared with other classes: adCounter counts links opened from the menu and decides in
	 * showAdd whether to preload or show the interstitial.
	 */
	public static Interstitials interstitial = null;
	public static int adCounter=0;
	Context context;
	RelativeLayout rel;
	WebView webview;

	final String Failed_title = "Message";
	final String Failed_msg = "Unable to process the request, please check WIFI or GPRS settings and try again later.";	

	/**
	 * Set only when a purchase is actually started, so onWindowFocusChanged re-checks the stored
	 * flag only after a purchase attempt.
	 */
	boolean purchaseClicked=false;
	inapppurchase purchse;
	/**
	 * Progress-bar updates in the chrome client run only while this is false.
	 */
	boolean exitFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitFlag = false;
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.webpage);

		setProgressBarVisibility(true);

		final ProgressBar pbar = findViewById(R.id.progress_small_title);
		webview = findViewById(R.id.webview);

		webview.setBackgroundColor(Color.parseColor("#000000"));

		webview.getSettings().setJavaScriptEnabled(true);
		final Activity activity = this;
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different scales.
				// The progress meter will automatically disappear when we reach 100%
				if(!exitFlag)
				{
					activity.setProgress(progress * 1000);

					if(progress == 100)
					{
						pbar.setVisibility(View.INVISIBLE);
					}
					else
					{
						pbar.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setWebViewClient(new HelloWebViewClient());
		webview.loadUrl("file:///android_asset/www/index.html");
		createBanner();
		webview.getSettings().setBuiltInZoomControls(true);
		// Zoom depends on screen category; for example a large hdpi screen gives LARGE_HDPI_SCREEN
		// (9), which sets 150 percent, while small and normal screens keep the WebView's default
		// scale.
		switch (screenType()) {
		case LARGE_LDPI_SCREEN:
		case LARGE_MDPI_SCREEN:
			webview.setInitialScale(120);
			break;
		case LARGE_HDPI_SCREEN:
		case EX_LARGE_MDPI_SCREEN:
			webview.setInitialScale(150);
			break;
		case EX_LARGE_HDPI_SCREEN:
			webview.setInitialScale(240);
			break;
		}

		// Runs after the first loadUrl, so the page actually shown is the one chosen here from the
		// stored remove-ads flag.
		inappOnCreate();
	}

	/**
	 * Without the stored flag, a purchase helper is created and the ad-supported page index1.html
	 * is shown. If construction throws, purchse stays null and the buy link later does nothing.
	 */
	void inappOnCreate()
	{

		purchaseClicked=false;

		if(!readState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false))
		{
			try
			{
				purchse=new inapppurchase(this);
			}catch (Exception e) {
			}
			webview.loadUrl("file:///android_asset/www/index1.html");
		}
		else
		{
			webview.loadUrl("file:///android_asset/www/index.html");
		}

	}

	/**
	 * Reads a boolean from the preferences file named by IN_APP_PREF_NAME and returns defVal when
	 * the key is absent; readState and saveState must use the same file for the purchase flag to
	 * persist.
	 */
	public boolean readState(String KeyName,boolean defVal) {

		SharedPreferences mysharedpreferences = getSharedPreferences(
				getResources().getString(R.string.IN_APP_PREF_NAME),Context.MODE_PRIVATE);
		boolean st = mysharedpreferences.getBoolean(KeyName,defVal);
		mysharedpreferences = null;
		return st;
	}

	/**
	 * commit writes synchronously, so a readState call right after this (as in onActivityResult)
	 * sees the new value.
	 */
	public void saveState(String KeyName,boolean KeyValue) {
		SharedPreferences mysharedpreferences = getSharedPreferences(
				getResources().getString(R.string.IN_APP_PREF_NAME),Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = mysharedpreferences.edit();
		prefsEditor.putBoolean(KeyName, KeyValue);
		prefsEditor.commit();
		prefsEditor = null;
		mysharedpreferences = null;
	}

	/**
	 * Returns true only when an active network exists and is both connected and available. Any
	 * exception, or a null ctx, yields false.
	 */
	public boolean isNetworkAvailable(Context ctx) 
	{
		boolean status=false;
		if(ctx!=null)
		{
			try
			{
				ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
		            if(info.isConnected() && info.isAvailable()) {
						status=true;
		            }
		        }
				
				info=null;
				connectivity=null;
			}
			catch (Exception e) {
			}
		}
		return status;
	}


	/**
	 * Shows a cancelable dialog whose Ok button and key listener do nothing, so the dialog simply
	 * closes.
	 */
	public void showMsg(String title, String msg) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(msg);
		dlgAlert.setCancelable(true);
		dlgAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) 
			{
				return false;
			}
		});
		dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				return;
			}
		});
		dlgAlert.create().show();

		dlgAlert = null;

	}



	/**
	 * Starts the purchase only when the network is up and the helper exists. Without a network,
	 * the failure message is shown instead. purchaseClicked is set just before the buy call, so a
	 * later focus return re-checks the flag.
	 */
	public void addListenerOnRemoveAds() {

		try
		{
			if(isNetworkAvailable(this))
			{
				if(purchse!=null)
				{
					purchaseClicked=true;
					purchse.onBuyButtonClicked(100);
				}
			}
			else
			{
				showMsg(Failed_title, Failed_msg);
			}
		}catch (Exception e) {
		}
	}


	void logError(String msg)
	{
	}


	/**
	 * After a purchase attempt, regaining focus re-reads the flag. If the purchase was recorded,
	 * this reloads the ad-free page, pauses and destroys the ads and reapplies the same zoom rule
	 * as onCreate. Clearing purchaseClicked stops the check from repeating.
	 */
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus)
		{
			if(purchaseClicked)
			{
				if(readState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false))
				{
					purchaseClicked=false;
					webview.loadUrl("file:///android_asset/www/index.html");
					AdOnPause();
					AdOnDestroy();
					switch (screenType()) {
					case LARGE_LDPI_SCREEN:
					case LARGE_MDPI_SCREEN:
						webview.setInitialScale(120);
						break;
					case LARGE_HDPI_SCREEN:
					case EX_LARGE_MDPI_SCREEN:
						webview.setInitialScale(150);
						break;
					case EX_LARGE_HDPI_SCREEN:
						webview.setInitialScale(240);
						break;
					}

				}
			}
		}
	}

	/**
	 * The result is handed to the purchase helper first, so any state it saves is in place before
	 * the flag is read below.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(purchse!=null)
		{
			logError("MenuOption onActivityResult 1");
			purchse.onActivityResult(requestCode, resultCode, data);

			if(data!=null)
			{
				int responseCode= data.getIntExtra("RESPONSE_CODE", 0);
				logError("responseCode :: "+responseCode+" , requestCode  ="+requestCode );
				// For request 10001 with response code 7, the flag is saved as true. Either way,
				// if the stored flag is now true, the ads are removed.
				if(requestCode==10001)
				{
					if(responseCode==7)
					{
						saveState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS), true);
					}

					if(readState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false))
					{
						//remove ad 	
						webview.loadUrl("file:///android_asset/www/index.html");
						AdOnPause();
						AdOnDestroy();
					}
				}
			}
		}
	}	


	/**
	 * Combines the size bits masked from screenLayout with the display's densityDpi. For example,
	 * XLARGE with DENSITY_HIGH gives EX_LARGE_HDPI_SCREEN (11).
	 */
	private int screenType() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int type=0,density;
		density = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK);
		if(density == Configuration.SCREENLAYOUT_SIZE_SMALL && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			type= SMALL_LDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_SMALL && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			type= SMALL_HDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			type= NORMAL_LDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			type= NORMAL_MDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			type= NORMAL_HDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_NORMAL && metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			type= NORMAL_XHDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			type= LARGE_LDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			type= LARGE_MDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			type= LARGE_HDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_XLARGE && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			type= EX_LARGE_MDPI_SCREEN;
		} else if(density == Configuration.SCREENLAYOUT_SIZE_XLARGE && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			type= EX_LARGE_HDPI_SCREEN;
		} else {
			return DEFAULT_SCREEN;
		}
		return type;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdOnPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The banner is re-attached before showAdd runs. Returning from AnalyticalActivity lands
		// here, so the interstitial is checked on every return.
		AdOnResume();
		showAdd(adCounter);
		webview.resumeTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdOnDestroy();
	}

	/**
	 * Records this activity as context, which showAdd later passes to new Interstitials.
	 */
	private void createBanner() {
		context= this;
		if(banner==null) {
			banner = new AdViewClass(getApplicationContext());
		}
	}

	/**
	 * Pauses the banner and detaches its view from rel. rel is set only in AdOnResume, so if that
	 * has not run yet the resulting exception is swallowed here.
	 */
	public void AdOnPause() {
		try {
			if(banner != null) {
				banner.AdOnPause();
				rel.removeAllViews();
			}
		}
		catch(Exception e){}

	}

	/**
	 * Looks up the ad container and adds the shared AdViewClass.myView to it. Pairing with
	 * AdOnPause's removeAllViews keeps the view in at most one parent across pause/resume cycles.
	 */
	public void AdOnResume() {
		try {
			if(banner != null) {
				rel = findViewById(R.id.ad);
				rel.addView(AdViewClass.myView);
				banner.AdOnResume();
			}
		}
		catch(Exception e){}

	}

	/**
	 * Also drops the static interstitial after clearing its listeners, so the next showAdd starts
	 * a fresh one.
	 */
	public void AdOnDestroy() {

		if(banner != null) {
			banner.AdOnDestroy();
		}
		if(interstitial != null) {
			interstitial.nullAllListner();
			interstitial =null;
		}
	}

	/**
	 * Driven by adCounter. At 0 it creates or recreates the interstitial when none exists or it is
	 * not created, failed or already shown. At 1 or 2 it does nothing. At 3 or more it shows a
	 * loaded ad, or recreates a failed one, and resets the counter to 0.
	 */
	public void showAdd(int menucounter) {
		try {
			switch(menucounter){
			case 0:
				if(interstitial==null) {
					interstitial = new Interstitials(context);
				}
				else if(interstitial.getAdSate()==Interstitials.AD_NOT_CREATED||interstitial.getAdSate()==Interstitials.AD_FAILED||interstitial.getAdSate()==Interstitials.AD_SHOWN){
					interstitial.nullAllListner();
					interstitial =null;
					interstitial = new Interstitials(context);
				}
				break;
			// For example, after one or two links are opened, returning to the menu leaves the
			// preloaded ad untouched.
			case 1:
			case 2:
				break;
			// On the third return, a loaded ad is shown and the counter restarts at 0. If the ad
			// is still loading, the counter keeps growing and the show is retried on the next
			// resume.
			default:
				if(interstitial==null) {
					interstitial = new Interstitials(context);
				}
				else if(interstitial.getAdSate()==Interstitials.AD_LOADED) {
					MainmenuActivity.adCounter = 0;
					interstitial.showFullScreenAd();
				}
				else if(interstitial.getAdSate()==Interstitials.AD_FAILED) {
					adCounter = 0;
					interstitial.nullAllListner();
					interstitial =null;
					interstitial = new Interstitials(context);
				}
				break;
			}
		}
		catch(Exception e) {}
	}

	/**
	 * Offers Exit (finish), Cancel, or Rate us, which opens this app's store page through a
	 * market: URI built from the package name.
	 */
	public void myexit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm Exit...");
		alertDialog.setIcon(R.drawable.icon);
		// Setting Positive "Exit" Button
		alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Setting Negative "Cancel" Button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		alertDialog.setNeutralButton("Rate us", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openURL("market://details?id="+getPackageName());
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	public void openURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);	
	}

	/**
	 * Intercepts every navigation from the page: inapp.html starts the purchase flow; any other
	 * URL is opened in AnalyticalActivity with the URL as the "url" extra, and adCounter is
	 * incremented for showAdd.
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if(url.equalsIgnoreCase("file:///android_asset/www/inapp.html"))
			{
				addListenerOnRemoveAds();
			}
			else
			{
				MainmenuActivity.adCounter ++;
				Intent intent = new Intent(MainmenuActivity.this,AnalyticalActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);		
			}
			// Returning true means the menu WebView itself never navigates away from the menu
			// page.
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Frees the WebView when the window goes away. Exceptions are ignored because the view may
	 * already be unusable at this point.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try
		{
			webview.removeAllViewsInLayout();
			webview.destroy();
		}catch (Exception e) {

		}
	}

	/**
	 * Stops any pending load and clears history once the activity is finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		webview.stopLoading();
		webview.clearHistory();
	}

	/**
	 * Back always shows the exit dialog and consumes the key. The activity ends only through the
	 * dialog's Exit button.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			try {
				myexit();
				return true;
			}catch (Exception e) {
			}

		}
		return super.onKeyDown(keycode, event);
	}

}
