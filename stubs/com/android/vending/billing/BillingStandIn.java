// Stand-in for the store's in-app billing service: it answers as for a user who has paid for
// nothing. No purchases are owned, and buying answers 3 (billing unavailable).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 3);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 3);
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return b;
	}
}
