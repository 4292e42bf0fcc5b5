// Stand-in for Google Play Billing, which can't be had here (no store on this host). It never
// connects: every product stays unpaid, a purchase only reports that billing is unavailable, and
// only a test's own call to setOwnedForTest marks a product owned.
package com.zenvinex.gestures.iapv4;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

import navigation.gestures.swipe.buttons.control.R;

public class BillingDataSource {
    private static BillingDataSource instance;

    private final Application application;
    private final Map<String, MutableLiveData<Boolean>> owned = new HashMap<>();
    private final MutableLiveData<Boolean> connected = new MutableLiveData<>(false);
    private final MutableLiveData<String> status = new MutableLiveData<>();
    private final MutableLiveData<Integer> coins = new MutableLiveData<>(0);

    private BillingDataSource(Application application, String[] inapp, String[] subscriptions, String[] autoConsume) {
        this.application = application;
        for (String[] skus : new String[][]{inapp, subscriptions, autoConsume}) {
            for (String sku : skus) {
                owned.put(sku, new MutableLiveData<>(false));
            }
        }
    }

    /**
     * One instance for each application, so a new process starts unpaid again.
     */
    public static BillingDataSource getInstance(Application application, String[] inapp, String[] subscriptions, String[] autoConsume) {
        if (instance == null || instance.application != application) {
            instance = new BillingDataSource(application, inapp, subscriptions, autoConsume);
        }
        return instance;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        MutableLiveData<Boolean> data = owned.get(sku);
        return data != null ? data : new MutableLiveData<>(false);
    }

    public LiveData<Boolean> isConnected() {
        return connected;
    }

    public LiveData<String> getStatus() {
        return status;
    }

    public LiveData<Integer> getCoins() {
        return coins;
    }

    public void launchBillingFlow(Activity activity, String sku) {
        status.setValue(application.getString(R.string.msg_billing_unavailable));
    }

    /**
     * For tests only: marks a product owned, as a completed purchase would.
     */
    public void setOwnedForTest(String sku) {
        owned.get(sku).setValue(true);
    }
}
