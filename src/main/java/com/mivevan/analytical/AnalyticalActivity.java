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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows the page named by the "url" extra in a WebView, with the shared banner placed in R.id.ad.
 */
public class AnalyticalActivity extends  Activity {

	static AdViewClass myTemp=null;
	WebView webview;
	Context temp;
	RelativeLayout rel;
	 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	Bundle extras = getIntent().getExtras();
    	// Throws if the activity is started without extras.
    	String target_url = extras.getString("url");
    	
		
		
		// Window features must be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.webpage);
		setProgressBarVisibility(true);
		final ProgressBar pbar=(ProgressBar)findViewById(R.id.progress_small_title);
		webview = (WebView)findViewById(R.id.webview);
		webview.setBackgroundColor(Color.parseColor("#000000"));
		LinearLayout   rel = new LinearLayout(this);
		RelativeLayout.LayoutParams   rel1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel.setLayoutParams(rel1);
		
		// Javascript allowed
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus(View.FOCUS_DOWN);
		// Taps restore focus to the WebView; returning false leaves the event for the WebView to
		// handle as usual.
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
		if(progress == 100){
						// 4 is View.INVISIBLE: the spinner hides at 100 % and shows again (0,
						// View.VISIBLE) for any lower value.
						pbar.setVisibility(4);
			}
			else{
						pbar.setVisibility(0);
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
		createBanner();
		
		 // Pinch & Zoom
		 webview.getSettings().setBuiltInZoomControls(true);
		 
			// Initial zoom in percent by screen code: 7 and 8 give 110, 9 and 10 give 140, 11
			// gives 220. All other codes keep the WebView default.
			int size = property();
			switch (size) {
			case 7:
				webview.setInitialScale(110);
				break;
				
			case 9:
			case 10:
				webview.setInitialScale(140);
				break;
			case 11:
				webview.setInitialScale(220);
				break;
			case 8:
				webview.setInitialScale(110);
				break;
			 
			default:
				break;
			}
    }
    
    /**
     * Maps the screen-size bucket and the exact density to a code from 1 to 11. Any unlisted pair,
     * such as large plus xhigh, gives 12.
     */
    private int property() {

		int result = 12;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
				&& dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			result = 1;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = 2;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			result = 3;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			result = 4;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = 5;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			result = 6;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			result = 7;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			result = 8;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = 9;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			result = 10;
		} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE
				&& dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			result = 11;
		}
		return result;
	}


	/**
	 * The AdViewClass instance lives in MainmenuActivity.myTemp and is built only when that is
	 * still null, so later pages reuse it.
	 */
	private void createBanner() {
		temp=AnalyticalActivity.this;
		if(MainmenuActivity.myTemp==null)
			MainmenuActivity.myTemp=new  AdViewClass(temp.getApplicationContext());
		
	}
	
	public void AdOnPause(){
		try{
			if(MainmenuActivity.myTemp!=null){
				MainmenuActivity.myTemp.AdOnPause();
				// The static banner view is removed on pause because a view may have only one
				// parent. Without this, the addView call in AdOnResume would throw.
				rel.removeAllViews();
			}
			}catch(Exception e){}
	}
	public void AdOnResume(){
			try{
				if(MainmenuActivity.myTemp!=null){
				// On each resume the shared banner view is attached to this page's R.id.ad
				// container. Any failure is swallowed and leaves the page without a banner.
				rel=(RelativeLayout)findViewById(R.id.ad);
				rel.addView(AdViewClass.myView);
				MainmenuActivity.myTemp.AdOnResume();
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

	 
	 public void onDetachedFromWindow(){
	   super.onDetachedFromWindow();
	   try{
	       // The WebView is destroyed when the window detaches. Errors are ignored because it may
	       // already be torn down.
	       webview.removeAllViewsInLayout();
	       webview.destroy();
	   }catch(Exception e){ }
	}
	 
	 public void finish(){
		   super.finish();
		    try{
		      webview.stopLoading();
		      webview.clearHistory();
		    }catch (Exception e) {
		    	
			}
	 }
	 
	  public boolean onKeyDown(int keycode, KeyEvent event) {
	    
	      switch (keycode) {
	      // Back closes the whole page rather than stepping back through the WebView history.
	      case KeyEvent.KEYCODE_BACK:
	          try{
	        	  finish();
	              return true;
	          }catch(Exception e){}
	      }
	        return super.onKeyDown(keycode, event);
	  }
}
