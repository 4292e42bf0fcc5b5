/*
 * Lazily creates a component once through a FactoryProvider and caches it, using double-checked
 * locking on the volatile instance field. A private sentinel marks the empty state, so even a null
 * result is cached.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class DoubleCheckProvider<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile Object instance = UNINITIALIZED;
    private volatile Provider<T> provider;

    DoubleCheckProvider(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
        this.provider = FactoryProvider.create(componentFactory, componentContainer);
    }

    @Override
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    this.instance = result;
                    // The factory provider is dropped after first use; it is never read again
                    // because instance no longer holds the sentinel.
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
