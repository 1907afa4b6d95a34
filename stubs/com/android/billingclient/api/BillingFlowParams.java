/*
 * Stand-in for Google Play Billing's purchase request: a(sku) and b(skuType) name what to buy.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
	private final String sku;
	private final String skuType;

	private BillingFlowParams(String sku, String skuType) {
		this.sku = sku;
		this.skuType = skuType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private String sku;
		private String skuType;

		public Builder a(String sku) {
			this.sku = sku;
			return this;
		}

		public Builder b(String skuType) {
			this.skuType = skuType;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(sku, skuType);
		}
	}
}
