/*
 * Adapts a ComponentFactory to a Provider by calling the factory with the container fixed at
 * creation on every get, so each call may build a new object; DoubleCheckProvider wraps it to
 * create the object only once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class FactoryProvider implements Provider {
    private final ComponentContainer container;
    private final ComponentFactory factory;

    private FactoryProvider(ComponentFactory componentFactory, ComponentContainer componentContainer) {
        this.factory = componentFactory;
        this.container = componentContainer;
    }

    public static Provider create(ComponentFactory componentFactory, ComponentContainer componentContainer) {
        return new FactoryProvider(componentFactory, componentContainer);
    }

    @Override
    public final Object get() {
        return this.factory.create(this.container);
    }
}
