/*
 * Wraps a Play billing client around one in-app product, REMOVE_ADS_SKU, and reports results
 * through a BillingListener. startConnection must run first, because ready is set only after a
 * successful setup, and ready gates price queries, purchase flows and restores. The price, the
 * time of the last price check and the purchase time are kept in one private SharedPreferences
 * file. Success, restore and revoke all write or reset the stored purchase time, which
 * hasRemovedAds turns into a yes or no, so that stored value is what persists across launches.
 */
package com.torneto.snakeonscreen.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * In-memory copy of the price. The constructor seeds it from preferences, and a successful
     * query replaces it. It is null until a price has been stored.
     */
    private String cachedPrice = null;
    private static final String REMOVE_ADS_SKU = "com.just4funmobile.purchase.removeads";

    private static BillingManager instance;
    private BillingClient billingClient;
    private Activity activity;
    private BillingListener listener;
    /**
     * Cleared on disconnect. launchPurchaseFlow and restorePurchases return early while it is
     * false, and updatePrice skips its query.
     */
    private boolean ready = false;

    /**
     * The client is built with this object as its purchase listener, so purchase results arrive in
     * onPurchasesUpdated.
     */
    private BillingManager(Activity activity, BillingListener listener) {
        billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .build();
        

        this.activity = activity;
        this.listener = listener;
        cachedPrice = getStoredPrice(this.activity);
    }

    /**
     * Lazy singleton. The activity and listener from the first call are kept, and the arguments of
     * any later call are ignored.
     */
    public static BillingManager getInstance(Activity activity, BillingListener listener) {
        if (instance == null) {
            instance = new BillingManager(activity, listener);
        }
        return instance;
    }

    /**
     * Reads preferences on each call rather than cachedPrice, so it returns null until some query
     * has saved a price.
     */
    public String getPrice() {
        return getStoredPrice(activity);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                // ready is set before updatePrice and restorePurchases because both of them return
                // at once while it is false.
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    ready = true;
                    updatePrice();
                    restorePurchases(false);
                    if (listener != null) listener.onBillingReady();
                } else {
                    if (listener != null) listener.onBillingError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This only clears the flag and does not reconnect, so gated calls do nothing
                // until startConnection runs again.
                ready = false;
            }
        });
    }

    /**
     * The price is stale when more than 86,400,000 ms (24 hours) have passed since the last saved
     * check. With no saved check, the default of 0 makes it stale.
     */
    private boolean isPriceStale() {
        long currentTime = System.currentTimeMillis();
        long lastCheckTime = getLastPrizeCheck(activity);
        long twentyFourHoursInMillis = 24 * 60 * 60 * 1000;
        return (currentTime - lastCheckTime) > twentyFourHoursInMillis;
    }

    private void updatePrice() {
    	// The query is skipped when the client is not ready, or when a cached price exists that is
    	// less than a day old. In either case, a cached price is still passed to the listener.
    	if (!ready || (cachedPrice != null && !isPriceStale())) {
            if (cachedPrice != null && listener != null) {
                listener.onPriceLoaded(cachedPrice);
            }
            return;
        }
    	
        List<String> skuList = new ArrayList<>();
        skuList.add(REMOVE_ADS_SKU);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Only an entry whose value read into sku equals REMOVE_ADS_SKU updates the cache,
                // the check time and the stored price, and then notifies the listener. Other
                // entries and non-OK responses change nothing.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails product : skuDetailsList) {
                        String sku = product.b();
                        String price = product.a();
                        if (REMOVE_ADS_SKU.equals(sku)) {
                            cachedPrice = price;
                            saveLastPrizeCheck(activity);
                            savePrice(activity, cachedPrice);
                            if (listener != null) listener.onPriceLoaded(cachedPrice);
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing before setup succeeds. When the launch reports the item as already owned, the
     * purchase is treated as a success at once, with no Purchase object.
     */
    public void launchPurchaseFlow(String productId) {
        if (!ready) return;

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .a(productId)
                .b(BillingClient.SkuType.INAPP)
                .build();

        if (billingClient.launchBillingFlow(activity, flowParams) == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
        	handlePurchase(null);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // OK and already-owned both count as success, but only when the list is non-null; OK with
        // a null list goes to onPurchaseFailed. Each purchase in the list fires its own
        // onPurchaseSuccess.
        if ((responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            if (listener != null) listener.onPurchaseFailed();
        }
    }

    /**
     * The purchase argument is not read, which is why launchPurchaseFlow can pass null. Each call
     * records the current time as the purchase time and fires a success callback.
     */
    private void handlePurchase(Purchase purchase) {
        recordPurchaseTime();
        if (listener != null) listener.onPurchaseSuccess();
    }

    /**
     * These static helpers share one private preferences file and use commit, which writes
     * synchronously before returning.
     */
    public static final void saveLastPrizeCheck(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("com.just4funmobile.shared.value.lastTimePrizeCheck", System.currentTimeMillis());
        editor.commit();
    }

    public static final long getLastPrizeCheck(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.just4funmobile.shared.billingname",
            Context.MODE_PRIVATE);
        return settings.getLong("com.just4funmobile.shared.value.lastTimePrizeCheck", 0);
    }

    public static final void savePrice(Context context, String price) {
        SharedPreferences settings = context.getSharedPreferences("com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("com.just4funmobile.shared.value.purchasePrize", price);
        editor.commit();
    }

    public static final String getStoredPrice(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.just4funmobile.shared.billingname",
            Context.MODE_PRIVATE);
        return settings.getString("com.just4funmobile.shared.value.purchasePrize", null);
    }

    private void recordPurchaseTime() {
        long currentTime = System.currentTimeMillis();
        savePurchaseTime(activity, currentTime);
    }

    /**
     * Queries owned in-app purchases and reconciles them with the stored purchase time. When
     * consumeInapp is true, each matching purchase is also consumed, which lets the item be bought
     * again.
     */
    public void restorePurchases(boolean consumeInapp) {
        if (!ready) return;
        Purchase.PurchasesResult result = billingClient.a(BillingClient.SkuType.INAPP);
        // A non-OK result or a null list leaves the stored time untouched and sends no callback.
        if (result.b() == BillingClient.BillingResponse.OK) {
        	List<Purchase> purchases = result.a();
            if (purchases != null) {
            	boolean hasPurchases = false;
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    if (purchase.d().equals(REMOVE_ADS_SKU)) {
                        if (listener != null) {
                            listener.onPurchaseRestored();
                        }
                        
                        // A purchase time already on record is kept, so a restore does not move it
                        // forward. Only an empty record (Long.MIN_VALUE) receives the current
                        // time.
                        if (getPurchaseTime(activity) == Long.MIN_VALUE ){
                        	recordPurchaseTime();
                        }
                        
                        hasPurchases = true;
                        if (consumeInapp) consumePurchase(purchase.b());
                    }
                }
                // If the list is OK and non-null but has no matching purchase, even when it is
                // empty, the time is reset to Long.MIN_VALUE. hasRemovedAds reads that as false,
                // and onPurchaseRevoked fires.
                if (!hasPurchases){
                	savePurchaseTime(activity, Long.MIN_VALUE);
                	if (listener != null) {
                		listener.onPurchaseRevoked();
                	}
                	
                }
            }
        }
    }

    /**
     * The consume result is received and ignored, so a failed consume is never reported.
     */
    public void consumePurchase(String purchaseToken) {  
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String s) {}
        };
        billingClient.consumeAsync(purchaseToken, consumeResponseListener);
    }

    public static final void savePurchaseTime(Context context, long purchaseTime) {
        SharedPreferences settings = context.getSharedPreferences("com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the fixed prefix plus getKeySuffix, so getPurchaseTime must build the same
        // suffix to find the value.
        editor.putLong("com.just4funmobile.shared.value.purchaseSuccessTime" + getKeySuffix() , purchaseTime);
        editor.commit();
    }

    public static final long getPurchaseTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.just4funmobile.shared.billingname", Context.MODE_PRIVATE);
        // Long.MIN_VALUE is both the default for a missing entry and the value written on revoke,
        // so both read as no purchase.
        return settings.getLong("com.just4funmobile.shared.value.purchaseSuccessTime" + getKeySuffix() , Long.MIN_VALUE);
    }
    
    static byte[] keyBytes;
    
    // Suffix appended to the purchase-time preference key
    private static String getKeySuffix() {
        byte[] data = new byte[] {80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82};
        keyBytes = data;
        // new String(byte[]) decodes with the platform default charset. The array and string are
        // built fresh on every call, and keyBytes is replaced each time.
        return new String(data);
    }

    /**
     * Returns true only for a recorded time that is positive and earlier than now. For example, a
     * time one hour ago gives true, while Long.MIN_VALUE, zero or a time ahead of the device clock
     * gives false.
     */
    public static boolean hasRemovedAds(Context context){
    	long callTime = BillingManager.getPurchaseTime(context);
		return (callTime != Long.MIN_VALUE && callTime > 0 && (callTime < System.currentTimeMillis()));
    }
}
