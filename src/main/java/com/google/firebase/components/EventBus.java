/*
 * Routes events to handlers by event type, with each handler paired with the executor it runs on;
 * the bus's own executor is the default. Until drainPendingEvents runs once, publish only queues
 * events. The drain sets the queue to null and republishes the queued events in order; after that,
 * publish dispatches straight away, one DispatchTask per subscriber. Subscription changes and the
 * queue check are guarded by the bus's monitor, while dispatch itself runs outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor executor;
    private Queue<Event<?>> pendingEvents = new ArrayDeque();
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribersFor(Event<?> event) {
        Map handlers;
        handlers = this.subscribers.get(event.getType());
        // The entry set of a ConcurrentHashMap is a live, weakly consistent view, so iterating it
        // outside the lock tolerates handlers being added or removed meanwhile.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> handler) {
        subscribe(cls, this.executor, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribers.containsKey(cls)) {
            this.subscribers.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.subscribers.get(cls)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> handler) {
        if (this.subscribers.containsKey(cls)) {
            this.subscribers.get(cls).remove(handler);
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Events are queued until the pending queue has been drained.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry entry : getSubscribersFor(event)) {
            ((Executor) entry.getValue()).execute(DispatchTask.create(entry, event));
        }
    }

    final void drainPendingEvents() {
        Queue queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // The field is set to null before republishing, so the publish calls below
                // dispatch instead of queueing again; a second drain finds null and does nothing.
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }
}
