package com.google.firebase.components;

/**
 * Hands back the same preset object on every create call and ignores the container passed in.
 */
final class InstanceFactory implements ComponentFactory {
    private final Object instance;

    private InstanceFactory(Object obj) {
        this.instance = obj;
    }

    public static ComponentFactory of(Object obj) {
        return new InstanceFactory(obj);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        Object instance = this.instance;
        return instance;
    }
}
