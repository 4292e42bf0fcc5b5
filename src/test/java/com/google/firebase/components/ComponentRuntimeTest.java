/*
 * Unit tests of ComponentRuntime that build components with Component.builder and hand them to a
 * runtime, either directly or through a ComponentRegistrar. They check how types are resolved,
 * that one instance is shared, and that missing or cyclic dependencies are refused. They also
 * cover eager start-up, event delivery, and the limits of the container a factory receives. Tasks
 * go through the DIRECT executor, so delivered events are already in the lists when the delivering
 * call returns.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.junit.Test;

public class ComponentRuntimeTest {
    /**
     * Runs each task on the calling thread; with a thread pool the seen and created lists would
     * fill later and the asserts would race.
     */
    private static final Executor DIRECT = Runnable::run;

    interface Greeter {
        String greet();
    }

    interface Named {
        String name();
    }

    /**
     * Registered under both Greeter and Named, so one component serves two interfaces.
     */
    static final class Service implements Greeter, Named {
        public String greet() { return "hello"; }
        public String name() { return "service"; }
    }

    static final class Client {
        final Greeter greeter;
        Client(Greeter greeter) { this.greeter = greeter; }
    }

    /**
     * The factory may read the Greeter through get only because the dependency is declared
     * required; a provider dependency is refused by get, as the last test shows.
     */
    private static final Component<Client> CLIENT = Component.builder(Client.class)
            .add(Dependency.required(Greeter.class))
            .factory(c -> new Client(c.get(Greeter.class))).build();

    private static Component<Service> service() {
        return Component.builder(Service.class, Greeter.class, Named.class).factory(c -> new Service()).build();
    }

    @Test
    public void resolvesDependencyThroughGetAndSharesOneInstanceAcrossInterfaces() {
        // The client comes from a registrar ahead of the service it needs.
        ComponentRegistrar registrar = () -> Collections.singletonList(CLIENT);
        // The client's registrar comes before the service it needs, and it still resolves, so
        // registration order doesn't matter here.
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.singletonList(registrar), service());

        Greeter greeter = runtime.get(Greeter.class);
        assertEquals("hello", runtime.get(Client.class).greeter.greet());
        // Repeated gets return the same Greeter, which shows it is built once and shared.
        assertSame(greeter, runtime.get(Client.class).greeter);
        assertSame(greeter, runtime.get(Named.class));
        assertSame(greeter, runtime.getProvider(Service.class).get());
        assertEquals(Collections.singleton(greeter), runtime.setOf(Greeter.class));
        // An interface nobody provides gives an empty set from setOf but null from getProvider.
        assertTrue(runtime.setOf(Runnable.class).isEmpty());
        assertNull(runtime.getProvider(Runnable.class));
    }

    @Test
    public void missingRequiredDependencyIsRefusedButMissingOptionalOneIsNull() {
        // The missing required Greeter is caught while the runtime is being constructed, before
        // any get.
        assertThrows(MissingDependencyException.class,
                () -> new ComponentRuntime(DIRECT, Collections.emptyList(), CLIENT));

        Component<Client> optional = Component.builder(Client.class).add(Dependency.optional(Greeter.class))
                .factory(c -> new Client(c.get(Greeter.class))).build();
        // A missing optional dependency reaches the factory as null instead of throwing.
        assertNull(new ComponentRuntime(DIRECT, Collections.emptyList(), optional).get(Client.class).greeter);
    }

    @Test
    public void dependencyCycleIsRefused() {
        Component<Greeter> greeter = Component.builder(Greeter.class).add(Dependency.required(Named.class))
                .factory(c -> () -> "hi").build();
        Component<Named> named = Component.builder(Named.class).add(Dependency.required(Greeter.class))
                .factory(c -> () -> "n").build();
        DependencyCycleException e = assertThrows(DependencyCycleException.class,
                () -> new ComponentRuntime(DIRECT, Collections.emptyList(), greeter, named));
        // Both components are reported; comparing them as sets ignores the order the exception
        // lists them in.
        assertEquals(Set.of(greeter, named), Set.copyOf(e.getComponentsInCycle()));
    }

    @Test
    public void initializeEagerComponentsCreatesEagerOnes() {
        List<String> created = new ArrayList<>();
        Component<Greeter> always = Component.builder(Greeter.class).alwaysEager()
                .factory(c -> { created.add("always"); return () -> "a"; }).build();
        Component<Named> defaultApp = Component.builder(Named.class).eagerInDefaultApp()
                .factory(c -> { created.add("default"); return () -> "d"; }).build();
        Component<Runnable> lazy = Component.builder(Runnable.class)
                .factory(c -> { created.add("lazy"); return () -> { }; }).build();
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.emptyList(), always, defaultApp, lazy);

        // Building the runtime creates nothing, not even the eager components.
        assertEquals(List.of(), created);
        // false builds only alwaysEager components; true then adds eagerInDefaultApp ones, and
        // "always" is not built a second time.
        runtime.initializeEagerComponents(false);
        assertEquals(List.of("always"), created);
        runtime.initializeEagerComponents(true);
        assertEquals(List.of("always", "default"), created);
    }

    @Test
    public void eventsWaitForDrainingAndUnsubscribeStopsDelivery() {
        // An eager component publishes through the publisher its container hands it.
        Publisher[] granted = new Publisher[1];
        Component<Greeter> eager = Component.builder(Greeter.class).publishes(String.class).alwaysEager()
                .factory(c -> {
                    // The factory's container gives out a Publisher limited to the String type
                    // declared with publishes.
                    granted[0] = c.get(Publisher.class);
                    granted[0].publish(new Event<>(String.class, "started"));
                    return () -> "hi";
                }).build();
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.emptyList(), eager);
        List<String> seen = new ArrayList<>();
        EventHandler<String> handler = event -> seen.add(event.getPayload());
        runtime.get(Subscriber.class).subscribe(String.class, handler);

        // Published before the eager components are initialized, this event is held rather than
        // delivered.
        runtime.get(Publisher.class).publish(new Event<>(String.class, "early"));
        assertEquals(List.of(), seen);
        runtime.initializeEagerComponents(false);
        // The held early event arrives ahead of started, which the factory publishes during the
        // same initialization.
        assertEquals(List.of("early", "started"), seen);
        // Only the event types the component declared may go through its publisher.
        assertThrows(IllegalArgumentException.class, () -> granted[0].publish(new Event<>(Integer.class, 1)));

        runtime.get(Subscriber.class).unsubscribe(String.class, handler);
        runtime.get(Publisher.class).publish(new Event<>(String.class, "late"));
        // After unsubscribe the handler no longer receives events.
        assertEquals(List.of("early", "started"), seen);
    }

    @Test
    public void factoryContainerGrantsOnlyDeclaredInterfaces() {
        ComponentContainer[] given = new ComponentContainer[1];
        // Keeps the container given to the factory so it can be probed later; the Client gets null
        // because the Greeter is declared only as a provider dependency.
        Component<Client> probe = Component.builder(Client.class).add(Dependency.requiredProvider(Greeter.class))
                .factory(c -> { given[0] = c; return new Client(null); }).build();
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.emptyList(), probe, service());
        // This first get runs the factory and fills given[0].
        runtime.get(Client.class);
        ComponentContainer container = given[0];

        Greeter greeter = runtime.get(Greeter.class);
        // Through getProvider and setOf, the provider dependency yields the runtime's shared
        // Greeter.
        assertSame(greeter, container.getProvider(Greeter.class).get());
        assertEquals(Collections.singleton(greeter), container.setOf(Greeter.class));
        // A provider dependency is not open to get, and undeclared interfaces are refused outright.
        assertThrows(IllegalArgumentException.class, () -> container.get(Greeter.class));
        assertThrows(IllegalArgumentException.class, () -> container.get(Named.class));
        assertThrows(IllegalArgumentException.class, () -> container.getProvider(Named.class));
        assertThrows(IllegalArgumentException.class, () -> container.setOf(Named.class));
    }
}
