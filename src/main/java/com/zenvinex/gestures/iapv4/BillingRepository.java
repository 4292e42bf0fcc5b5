/*
 * Passes purchases and observations straight to a BillingDataSource and keeps no state of its own.
 * purchase starts the data source's billing flow for the given activity. Each observe or get
 * method returns the data source's LiveData as it comes.
 */
package com.zenvinex.gestures.iapv4;

import android.app.Activity;

import androidx.lifecycle.LiveData;

/**
 * The products the app sells and what the screens observe of them, over the billing data source.
 */
public class BillingRepository {
    /**
     * premium is the only product listed; the subscription and auto-consume lists are empty.
     */
    public static final String[] INAPP_SKUS = {"premium"};
    public static final String[] SUBSCRIPTION_SKUS = {};
    public static final String[] AUTO_CONSUME_SKUS = {};

    private final BillingDataSource dataSource;

    public BillingRepository(BillingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void purchase(Activity activity, String sku) {
        dataSource.launchBillingFlow(activity, sku);
    }

    public LiveData<Boolean> observePurchase(String sku) {
        return dataSource.isPurchased(sku);
    }

    /**
     * Makes the same isPurchased call as observePurchase, with the id used as the SKU.
     */
    public LiveData<Boolean> observeProduct(String id) {
        return dataSource.isPurchased(id);
    }

    public LiveData<Boolean> observeConnection() {
        return dataSource.isConnected();
    }

    public LiveData<String> getStatus() {
        return dataSource.getStatus();
    }

    public LiveData<Integer> observeCoins() {
        return dataSource.getCoins();
    }
}
