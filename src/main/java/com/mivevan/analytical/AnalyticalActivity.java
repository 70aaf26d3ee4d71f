/*
 * Shows a web page full screen in a WebView, using the address passed in the intent extra "url",
 * with the shared banner container placed below it. onCreate enables JavaScript, takes focus on
 * touch, shows a progress bar until loading reaches 100, loads the page, makes sure
 * MainmenuActivity.banner holds an AdViewClass, and sets the initial zoom by screen type. Each
 * resume adds AdViewClass.myView to the layout with id ad and resumes the banner. Each pause
 * pauses the banner and empties that layout, which frees the single container for another
 * activity, since Android refuses to add a view that still has a parent. Back calls finish, which
 * also stops loading and clears history.
 */
package com.mivevan.analytical;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class AnalyticalActivity extends  Activity {

	static AdViewClass banner=null;
	WebView webview;
	Context context;
	RelativeLayout rel;
	 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	Bundle extras = getIntent().getExtras();
    	// The launching intent is expected to carry the page address under the key url.
    	String target_url = extras.getString("url");
    	
		
		
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.webpage);
		setProgressBarVisibility(true);
		final ProgressBar pbar=findViewById(R.id.progress_small_title);
		webview = findViewById(R.id.webview);
		webview.setBackgroundColor(Color.parseColor("#000000"));
		
		// Javascript allowed
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus(View.FOCUS_DOWN);
		// Returning false leaves touch handling to the WebView. The listener only asks for focus
		// on down and up so the page takes input after a tap.
		webview.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                if (!v.hasFocus()) {
		                    v.requestFocus();
		                }
		                break;
		        }
		        return false;
		    }
		});
		
		// Webviewclient (get progress)
		
		final Activity activity = this;
		 
		webview.setWebChromeClient(new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) { 
		activity.setProgress(progress * 1000);
		// The small bar stays visible for every progress value below 100 and is hidden once
		// loading completes.
		if(progress == 100){
						pbar.setVisibility(View.INVISIBLE);
			}
			else{
						pbar.setVisibility(View.VISIBLE);
			}
		}
		});
		 
		webview.setWebViewClient(new WebViewClient() {
		public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl) {
		}
		});
		
		// Misc.
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		webview.loadUrl(target_url);
		// Only ensures the shared AdViewClass exists. The container is attached later, in
		// onResume.
		createBanner();
		
		 // Pinch & Zoom
		 webview.getSettings().setBuiltInZoomControls(true);
		 
			// Initial zoom in percent by screen type; all other types keep the WebView default.
			switch (screenType()) {
			case MainmenuActivity.LARGE_LDPI_SCREEN:
				webview.setInitialScale(110);
				break;
				
			case MainmenuActivity.LARGE_HDPI_SCREEN:
			case MainmenuActivity.EX_LARGE_MDPI_SCREEN:
				webview.setInitialScale(140);
				break;
			case MainmenuActivity.EX_LARGE_HDPI_SCREEN:
				webview.setInitialScale(220);
				break;
			case MainmenuActivity.LARGE_MDPI_SCREEN:
				webview.setInitialScale(110);
				break;
			 
			default:
				break;
			}
    }
    
    /**
     * Maps the screen-size bucket and the exact density to one of MainmenuActivity's screen types.
     * Any unlisted pair, such as large plus xhigh, gives DEFAULT_SCREEN.
     */
    private int screenType() {

		// Kept for every size and density pair not matched below, for example normal size at
		// xxhigh density.
		int result = MainmenuActivity.DEFAULT_SCREEN;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The mask keeps only the size bits of screenLayout, so values such as 0x13 (long, normal)
		// reduce to normal.
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
				&& dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			result = MainmenuActivity.SMALL_LDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = MainmenuActivity.SMALL_HDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			result = MainmenuActivity.NORMAL_LDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			result = MainmenuActivity.NORMAL_MDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = MainmenuActivity.NORMAL_HDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			result = MainmenuActivity.NORMAL_XHDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			result = MainmenuActivity.LARGE_LDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			result = MainmenuActivity.LARGE_MDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = MainmenuActivity.LARGE_HDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			result = MainmenuActivity.EX_LARGE_MDPI_SCREEN;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = MainmenuActivity.EX_LARGE_HDPI_SCREEN;
		}
		return result;
	}


	/**
	 * The AdViewClass instance lives in MainmenuActivity.banner and is built only when that is
	 * still null, so later pages reuse it.
	 */
	private void createBanner() {
		context=AnalyticalActivity.this;
		if(MainmenuActivity.banner==null)
			MainmenuActivity.banner=new  AdViewClass(context.getApplicationContext());
		
	}
	
	/**
	 * rel was set by the AdOnResume that runs before every onPause. Removing all views detaches
	 * the shared container, and any exception is ignored.
	 */
	public void AdOnPause(){
		try{
			if(MainmenuActivity.banner!=null){
				MainmenuActivity.banner.AdOnPause();
				rel.removeAllViews();
			}
			}catch(Exception e){}
	}
	public void AdOnResume(){
			try{
				if(MainmenuActivity.banner!=null){
				// The slot is looked up on every resume because this activity's layout owns it,
				// while the container itself is shared.
				rel=findViewById(R.id.ad);
				rel.addView(AdViewClass.myView);
				// Called after the container is attached, so a banner created here is sized inside
				// this activity's layout. An exception from addView skips this call.
				MainmenuActivity.banner.AdOnResume();
				}
			}catch(Exception e){}
	}
	
	 @Override 
	 protected void onPause() { 
	  super.onPause();
	 AdOnPause();	
	 }

	 @Override 
	 protected void onResume() {
	  super.onResume();
	 AdOnResume();
	  }	
	 
	 @Override 
	  protected void onDestroy() {
	  super.onDestroy();
	  }

	 
	 /**
	  * Child views are cleared before the WebView is destroyed, and any exception is discarded.
	  */
	 public void onDetachedFromWindow(){
	   super.onDetachedFromWindow();
	   try{
	       webview.removeAllViewsInLayout();
	       webview.destroy();
	   }catch(Exception e){ }
	}
	 
	 public void finish(){
		   super.finish();
		    try{
		      // Runs after super.finish, so loading stops and history is cleared as the activity
		      // closes.
		      webview.stopLoading();
		      webview.clearHistory();
		    }catch (Exception e) {
		    	
			}
	 }
	 
	  public boolean onKeyDown(int keycode, KeyEvent event) {
	    
	      switch (keycode) {
	      // Back always finishes this activity and reports the key as handled. Other keys go to
	      // the default handling.
	      case KeyEvent.KEYCODE_BACK:
	          try{
	        	  finish();
	              return true;
	          }catch(Exception e){}
	      }
	        return super.onKeyDown(keycode, event);
	  }
}
