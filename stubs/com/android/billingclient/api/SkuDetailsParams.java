/*
 * Stand-in for Google Play Billing's SKU details query: the SKUs asked for and their type.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private final List<String> skus;
	/**
	 * Kept but never returned here, whereas the library's SkuDetailsParams gives it back through
	 * getSkuType().
	 */
	private final String skuType;

	private SkuDetailsParams(List<String> skus, String skuType) {
		this.skus = skus;
		this.skuType = skuType;
	}

	public List<String> getSkusList() {
		return skus;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<String> skus;
		private String skuType;

		public Builder setSkusList(List<String> skus) {
			this.skus = skus;
			return this;
		}

		public Builder setType(String skuType) {
			this.skuType = skuType;
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skus, skuType);
		}
	}
}
