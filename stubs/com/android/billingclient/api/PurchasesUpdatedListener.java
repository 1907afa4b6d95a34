/*
 * Stand-in for Google Play Billing's purchase listener: told how a purchase attempt ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
