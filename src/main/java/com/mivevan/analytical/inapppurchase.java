/*
 * Keeps ownership of the remove-ads item as a boolean in private SharedPreferences, keyed by the
 * item's id string, and fills it from the store's billing service. The constructor starts the
 * bind. onServiceConnected then checks version 3 support and reads the owned items, and only after
 * that sets proceed, which callers poll. onBuyButtonClicked needs that connection and opens the
 * purchase screen under REQUEST_CODE. The host activity must forward its onActivityResult here so
 * that a completed purchase is saved.
 */
package com.mivevan.analytical;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;

/**
 * Talks to the store's in-app billing service (version 3) for the remove-ads item. Created, it binds
 * and restores the item if the store says it is owned; proceed turns true once the store has
 * answered, or cannot be reached.
 */
public class inapppurchase {

	static final int REQUEST_CODE = 10001;
	public boolean proceed = false;
	Activity act;
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				// Any answer but 0 skips the owned-items query, and proceed still turns true
				// below.
				if (mService.isBillingSupported(3, act.getPackageName(), "inapp") == 0) {
					Bundle owned = mService.getPurchases(3, act.getPackageName(), "inapp", null);
					if (owned.getInt("RESPONSE_CODE") == 0
							&& owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(removeAdsId())) {
						saveRemoveAds();
					}
				}
			} catch (Exception e) {
			}
			// Reached after success, a refusal or an exception, so a waiting caller is always
			// released once the service connects.
			proceed = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public inapppurchase(Activity activity) {
		act = activity;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// false means nothing was bound and onServiceConnected will never run, so proceed is set
		// here instead.
		if (!act.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			proceed = true;
		}
	}

	String removeAdsId() {
		return act.getResources().getString(R.string.IN_APP_ID_REMOVE_ADS);
	}

	void saveRemoveAds() {
		SharedPreferences pref = act.getSharedPreferences(
				act.getResources().getString(R.string.IN_APP_PREF_NAME), Context.MODE_PRIVATE);
		pref.edit().putBoolean(removeAdsId(), true).commit();
	}

	/** Starts the store's purchase of the remove-ads item; payload goes with it as the developer payload. */
	public void onBuyButtonClicked(int payload) {
		try {
			// Before the connection arrives, mService is null and the call ends in the catch with
			// nothing done. The payload is sent as its decimal string.
			Bundle buy = mService.getBuyIntent(3, act.getPackageName(), removeAdsId(), "inapp", String.valueOf(payload));
			int response = buy.getInt("RESPONSE_CODE");
			if (response == 7) {
				saveRemoveAds();
			} else if (response == 0) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
			}
		} catch (Exception e) {
		}
	}

	/** The purchase screen's answer: a successful purchase of the remove-ads item saves the flag. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An answer lacking RESPONSE_CODE reads as 0 and passes this check; resultCode is never
		// consulted.
		if (requestCode != REQUEST_CODE || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			return;
		}
		try {
			JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
			if (removeAdsId().equals(purchase.getString("productId"))) {
				saveRemoveAds();
			}
		} catch (Exception e) {
		}
	}
}
