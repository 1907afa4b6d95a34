/*
 * Stand-in for Google Play Billing's BillingClient: there is no billing service on this device. It
 * connects at once, prices the SKUs of its own small catalog, answers every purchase with
 * BILLING_UNAVAILABLE and reports as owned only the purchases in ownedPurchases, which only test
 * code fills. Listeners are called at once on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {
	private static final String[][] CATALOG = {{"com.just4funmobile.purchase.removeads", "$1.99"}};
	/** Purchases the user owns; main code never adds to it. */
	public static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
	private final PurchasesUpdatedListener listener;

	public interface BillingResponse {
		int OK = 0;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(BillingResponse.OK);
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (String sku : params.getSkusList())
			for (String[] item : CATALOG)
				if (item[0].equals(sku))
					found.add(new SkuDetails(sku, item[1]));
		responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
		return BillingResponse.BILLING_UNAVAILABLE;
	}

	/** Queries the owned purchases. */
	public Purchase.PurchasesResult a(String skuType) {
		synchronized (ownedPurchases) {
			return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>(ownedPurchases));
		}
	}

	public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
		int code = BillingResponse.ITEM_NOT_OWNED;
		synchronized (ownedPurchases) {
			for (Iterator<Purchase> it = ownedPurchases.iterator(); it.hasNext();)
				if (it.next().b().equals(purchaseToken)) {
					it.remove();
					code = BillingResponse.OK;
					break;
				}
		}
		consumeListener.onConsumeResponse(code, purchaseToken);
	}
}
