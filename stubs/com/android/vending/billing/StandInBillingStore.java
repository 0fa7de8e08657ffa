/*
 * Stand-in for the Play store's billing service binder. It answers unpaid: it owns nothing until
 * a test's own call to addOwnedSku, and its buy flow never reports a purchase by itself. The app
 * never creates it; a test or the start registers it for the billing bind intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class StandInBillingStore extends IInAppBillingService.Stub {

	private final Context context;
	private final ArrayList<String> ownedSkus = new ArrayList<String>();

	public StandInBillingStore(Context context) {
		this.context = context;
	}

	public void addOwnedSku(String sku) {
		ownedSkus.add(sku);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		final ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			details.add("{\"productId\":\"" + sku + "\"}");
		}
		final Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		final Intent flow = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		final Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, flow, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		final Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
		return result;
	}
}
