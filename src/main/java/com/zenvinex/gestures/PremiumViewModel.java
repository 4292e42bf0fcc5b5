/*
 * Exposes billing state to the UI by forwarding purchases and LiveData queries to a
 * BillingRepository; it keeps no state beyond that reference. The nested factory lets a
 * ViewModelProvider construct it with the repository the factory was given.
 */
package com.zenvinex.gestures;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.zenvinex.gestures.iapv4.BillingRepository;

import java.util.HashMap;
import java.util.Map;

public class PremiumViewModel extends ViewModel {
    private final BillingRepository repository;

    private final static Map<String,String> skuToDescription = new HashMap<>();

    public PremiumViewModel(BillingRepository repository) {

        this.repository = repository;
    }

    public void purchase(@NonNull Activity activity, @NonNull String productId) {
        repository.purchase(activity, productId);
    }

    public LiveData<Boolean> observeEntitlement(@NonNull String productId) {
        return repository.observePurchase(productId);
    }

    public LiveData<Boolean> observeConnection() {
        return repository.observeConnection();
    }

    public LiveData<String> getStatus() {
        return repository.getStatus();
    }

    public LiveData<Integer> observeCoins() {
        return repository.observeCoins();
    }

    public LiveData<Boolean> observePremium() {
        // Premium status is the ownership state of the product id "premium".
        return repository.observeProduct("premium");
    }

    public static class PremiumViewModelFactory implements ViewModelProvider.Factory {
        private final BillingRepository repository;
        public PremiumViewModelFactory(BillingRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Serves only PremiumViewModel or one of its supertypes; any other class throws
            // IllegalArgumentException.
            if (modelClass.isAssignableFrom(PremiumViewModel.class)) {
                return modelClass.cast(new PremiumViewModel(repository));
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
