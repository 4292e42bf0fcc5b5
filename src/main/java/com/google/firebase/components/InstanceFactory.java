/*
 * Factory for an already built object: create ignores the container and returns that same object
 * on every call.
 */
package com.google.firebase.components;

final class InstanceFactory implements ComponentFactory {
    private final Object instance;

    private InstanceFactory(Object instance) {
        this.instance = instance;
    }

    public static ComponentFactory of(Object instance) {
        return new InstanceFactory(instance);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return this.instance;
    }
}
