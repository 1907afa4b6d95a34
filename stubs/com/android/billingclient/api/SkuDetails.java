/*
 * Stand-in for Google Play Billing's SKU details: b() gives the SKU, a() its store price.
 */
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String b() {
		return sku;
	}

	public String a() {
		return price;
	}
}
