/*
 * Builds a dependency-injection container from the components of every registrar plus any extra
 * components. The event bus is registered first, as the provider of EventBus, Subscriber and
 * Publisher. The constructor sorts the components, maps each provided interface to one shared lazy
 * provider per component, and then fails if any required dependency has no provider. Each
 * component's factory sees the runtime only through a RestrictedContainer limited to its declared
 * dependencies. initializeEagerComponents creates the eager components and only then drains the
 * events queued on the bus, so events published before that point are held back.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class ComponentRuntime extends AbstractComponentContainer {
    private final EventBus eventBus;
    private final List<Component<?>> components;
    private final Map<Class<?>, DoubleCheckProvider<?>> providers = new HashMap();

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
        this.eventBus = new EventBus(executor);
        List allComponents = new ArrayList();
        allComponents.add(Component.of(this.eventBus, EventBus.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : registrars) {
            allComponents.addAll(registrar.getComponents());
        }
        Collections.addAll(allComponents, additionalComponents);
        // The sorted list is wrapped as read-only, and both registration and eager start-up walk
        // it in this order.
        this.components = Collections.unmodifiableList(ComponentSorter.sorted(allComponents));
        for (Component component : this.components) {
            registerComponent(component);
        }
        checkMissingDependencies();
    }

    private final void checkMissingDependencies() {
        for (Component<?> component : this.components) {
            for (Dependency dependency : component.getDependencies()) {
                // Only required dependencies are checked; an optional one with no provider passes,
                // and getProvider then returns null for it.
                if (dependency.isRequired() && !this.providers.containsKey(dependency.getInterface())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.getInterface()}));
                }
            }
        }
    }

    private final <T> void registerComponent(Component<T> component) {
        // One provider is shared by all interfaces of the component, so asking for any of them
        // yields the same single instance; a later component providing the same interface replaces
        // the earlier map entry.
        DoubleCheckProvider doubleCheckProvider = new DoubleCheckProvider(component.getFactory(), new RestrictedContainer(component, this));
        for (Class providedInterface : component.getProvidedInterfaces()) {
            this.providers.put(providedInterface, doubleCheckProvider);
        }
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        return (Provider) this.providers.get(cls);
    }

    @Override
    public final <T> Provider<Set<T>> setOfProvider(Class<T> cls) {
        Provider<T> provider = getProvider(cls);
        // The set holds at most one element because the map keeps one provider per interface; the
        // lookup is done once, when setOfProvider is called.
        return () -> provider == null ? Collections.emptySet() : Collections.singleton(provider.get());
    }

    public final void initializeEagerComponents(boolean isDefaultApp) {
        for (Component component : this.components) {
            // Only the first provided interface is requested, which is enough because all of a
            // component's interfaces share one provider.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && isDefaultApp)) {
                get((Class) component.getProvidedInterfaces().iterator().next());
            }
        }
        this.eventBus.drainPendingEvents();
    }
}
