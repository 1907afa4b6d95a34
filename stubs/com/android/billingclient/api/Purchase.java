/*
 * Stand-in for Google Play Billing's purchase: d() gives the SKU, b() the purchase token.
 * PurchasesResult is the answer to an owned-purchases query: b() the response code, a() the list.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private final String sku;
	private final String purchaseToken;

	public Purchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String d() {
		return sku;
	}

	public String b() {
		return purchaseToken;
	}

	public static class PurchasesResult {
		private final int responseCode;
		private final List<Purchase> purchases;

		PurchasesResult(int responseCode, List<Purchase> purchases) {
			this.responseCode = responseCode;
			this.purchases = purchases;
		}

		public int b() {
			return responseCode;
		}

		public List<Purchase> a() {
			return purchases;
		}
	}
}
