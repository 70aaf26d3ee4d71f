// Stand-in for the store app: its in-app billing service and its purchase screen. It answers
// unpaid: nothing is owned and a purchase ends with the user cancelling (RESPONSE_CODE 1). Only a
// test's own call to own() or pay() makes it report the item owned or bought.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingStore extends IInAppBillingService.Stub {
	private final Context context;
	private final ArrayList<String> owned = new ArrayList<>();
	private boolean pays;
	private String pending;

	public BillingStore(Context context) {
		this.context = context;
	}

	public void own(String sku) {
		owned.add(sku);
	}

	public void pay() {
		pays = true;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		// Only the item list; the store also returns purchase data and signature lists.
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.contains(sku)) {
			answer.putInt("RESPONSE_CODE", 7);
			return answer;
		}
		pending = sku;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/** What the purchase screen hands back to the app when the user leaves it. */
	public Intent purchaseResult() {
		Intent data = new Intent();
		if (!pays || pending == null) return data.putExtra("RESPONSE_CODE", 1);
		owned.add(pending);
		// Only productId and no signature, while the store's data also holds order, token and
		// payload.
		data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + pending + "\"}");
		pending = null;
		return data;
	}
}
