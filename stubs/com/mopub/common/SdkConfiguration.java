/*
 * Stand-in for the MoPub ad service's SDK settings, for an SDK that loads no ad; nothing reads them.
 */
package com.mopub.common;

public class SdkConfiguration {
	public static class Builder {
		public Builder(String adUnitId) {
		}

		public Builder withLegitimateInterestAllowed(boolean allowed) {
			return this;
		}

		public SdkConfiguration build() {
			return new SdkConfiguration();
		}
	}
}
