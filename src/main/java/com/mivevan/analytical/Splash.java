/*
 * Shows a logo, then a splash image, then opens MainmenuActivity, all driven by a background
 * thread that posts two empty messages three seconds apart to a main-thread Handler. The first
 * message swaps the images. The second switches activity only if mRun is set and either no
 * purchase helper was created or the helper reports proceed. The helper exists only when the
 * stored remove-ads flag is false. Back or destroy interrupts the thread so that its sleeps end
 * early.
 */
package com.mivevan.analytical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Splash extends Activity {
	
	ImageView logoImg,splashImg;
	/**
	 * True until the first message arrives, which separates the image swap from the activity
	 * switch.
	 */
	boolean logoFlag=true;
	inapppurchase purchse=null;
	boolean mRun=false;
	Thread t;
	/**
	 * Runs on the main thread, so the views can be changed here even though the messages come from
	 * the timer thread.
	 */
	private Handler threadHandler = new Handler()
	{
		public void handleMessage(Message msg) {
	        if(logoFlag) {
	        	logoImg.setVisibility(View.GONE);
	    		splashImg.setVisibility(View.VISIBLE);
	    		logoFlag=false;
	        }
	        else  {
	        	if(mRun) {
		        	if(purchse==null) {
		        		
		        		changeActivity();
		        	}
		        	else if(purchse.proceed && mRun) {
		        		changeActivity();
		        	}
	        	}
	        }
		}
	};
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		logoImg=findViewById(R.id.logo);
		splashImg=findViewById(R.id.splash);
		inappOnCreate();
		// Sleeps 3000 ms before each message, so the logo shows for about 3 s and the splash image
		// for about 3 s more. An interrupt ends run through the caught InterruptedException.
		t = new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					  Thread.sleep(3000);
					  threadHandler.sendEmptyMessage(0);
					  Thread.sleep(3000);
					  threadHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {}
			}
		});
		t.start();
	}

/**
 * Creates the purchase helper only without a stored remove-ads flag, then sets mRun so the handler
 * may switch activities.
 */
void inappOnCreate()
{

   if(!readState(getResources().getString(R.string.IN_APP_ID_REMOVE_ADS),false))
   {
        try
        {
            purchse=new inapppurchase(this);
        }catch (Exception e) {
		}
    
   }
   mRun=true;
}

void logError(String msg)
{
}

public boolean readState(String KeyName,boolean defVal) {
	SharedPreferences mysharedpreferences = getSharedPreferences(
			getResources().getString(R.string.IN_APP_PREF_NAME),Context.MODE_PRIVATE);
	boolean st = mysharedpreferences.getBoolean(KeyName,defVal);
	mysharedpreferences = null;
	return st;
}

  /**
   * Clears mRun first, so a repeated call from the handler cannot start MainmenuActivity twice.
   */
  private void changeActivity() {
	  
	  mRun=false;
	  // Resetting the counter makes MainmenuActivity's first onResume take showAdd's case 0,
	  // preloading an interstitial rather than showing one.
	  MainmenuActivity.adCounter=0;
  		Intent intent = new Intent(this,MainmenuActivity.class);
  		startActivity(intent);
  		finish();
    	logoImg=null;
  		splashImg=null;
  		System.gc();
  }
  
  /**
   * Back interrupts the timer thread and drops the handler before finishing, so the splash ends
   * without opening the menu.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {

	  if (keyCode == KeyEvent.KEYCODE_BACK) {

		  try {
			  if(t!= null) {
				  Thread moribund = t;
				  t = null;
				  moribund.interrupt();
			  }
			  threadHandler=null;
		  }
		  catch (Exception e) {
		  }
		  finish();
		  return true;
	  }
	  return super.onKeyDown(keyCode, event);
  }

  /**
   * Clearing mRun keeps a message that is already queued from starting MainmenuActivity after the
   * splash is gone.
   */
  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  mRun=false;
	  if(t!= null) {
		  t.interrupt();
	  }
  }
}
