/*
 * Callbacks that BillingManager uses to report the outcomes of price loading, setup, purchase,
 * restore and revoke to its caller.
 */
package com.torneto.snakeonscreen.billing;

public interface BillingListener {
    void onPriceLoaded(String price);

    void onPurchaseSuccess();

    void onPurchaseFailed();

    void onBillingReady();

    void onBillingError();
    
    void onPurchaseRestored();

    void onPurchaseRevoked();
}
