/*
 * Gives one component's factory a view of the container that allows only the interfaces the
 * component declared as dependencies. Direct injections go through get, and provider injections
 * through getProvider and setOfProvider; any other request throws IllegalArgumentException. A
 * component that declares published events may also get Publisher, which is wrapped so it can
 * publish only those event types.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class RestrictedContainer extends AbstractComponentContainer {
    private final ComponentContainer container;
    private final Set<Class<?>> allowedProviderInterfaces;
    private final Set<Class<?>> allowedDirectInterfaces;
    private final Set<Class<?>> publishedEvents;

    static final class RestrictedPublisher implements Publisher {
        private final Set<Class<?>> allowedPublishedEvents;
        private final Publisher publisher;

        public RestrictedPublisher(Set<Class<?>> allowedPublishedEvents, Publisher publisher) {
            this.allowedPublishedEvents = allowedPublishedEvents;
            this.publisher = publisher;
        }

        /** Only the event types that the component declared with publishes may be published. */
        @Override
        public final void publish(Event<?> event) {
            if (!this.allowedPublishedEvents.contains(event.getType())) {
                throw new IllegalArgumentException(String.format("Publishing %s is not allowed.", new Object[]{event.getType()}));
            }
            this.publisher.publish(event);
        }
    }

    RestrictedContainer(Component<?> component, ComponentContainer componentContainer) {
        Set directInterfaces = new HashSet();
        Set providerInterfaces = new HashSet();
        for (Dependency dependency : component.getDependencies()) {
            // Each dependency goes into one of the two sets by its injection kind, which decides
            // whether get or getProvider may later ask for it.
            if (dependency.isDirectInjection()) {
                directInterfaces.add(dependency.getInterface());
            } else {
                providerInterfaces.add(dependency.getInterface());
            }
        }
        // Publisher is allowed only for components that declare at least one published event type.
        if (!component.getPublishedEvents().isEmpty()) {
            directInterfaces.add(Publisher.class);
        }
        this.allowedDirectInterfaces = Collections.unmodifiableSet(directInterfaces);
        this.allowedProviderInterfaces = Collections.unmodifiableSet(providerInterfaces);
        this.publishedEvents = component.getPublishedEvents();
        this.container = componentContainer;
    }

    @Override
    public final <T> T get(Class<T> cls) {
        if (this.allowedDirectInterfaces.contains(cls)) {
            T instance = this.container.get(cls);
            // The container's Publisher is not returned as is; each call wraps it in a new
            // RestrictedPublisher. Every other allowed interface is returned unchanged.
            if (!cls.equals(Publisher.class)) {
                return instance;
            }
            return (T) new RestrictedPublisher(this.publishedEvents, (Publisher) instance);
        }
        throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", new Object[]{cls}));
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> cls) {
        if (this.allowedProviderInterfaces.contains(cls)) {
            return this.container.getProvider(cls);
        }
        throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", new Object[]{cls}));
    }

    @Override
    public final <T> Provider<Set<T>> setOfProvider(Class<T> cls) {
        if (this.allowedProviderInterfaces.contains(cls)) {
            // Set providers share the provider-injection allowance, so declaring a provider
            // dependency also permits the set form.
            return this.container.setOfProvider(cls);
        }
        throw new IllegalArgumentException(String.format("Requesting Provider<Set<%s>> is not allowed.", new Object[]{cls}));
    }
}
