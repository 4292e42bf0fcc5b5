/*
 * Wraps one subscriber entry and one event as a Runnable, so EventBus can hand delivery to the
 * executor stored with that handler; running it calls the handler with the event on whatever
 * thread that executor uses.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

final class DispatchTask implements Runnable {
    private final Event event;
    private final Map.Entry<EventHandler<Object>, Executor> subscriber;

    private DispatchTask(Map.Entry<EventHandler<Object>, Executor> entry, Event event) {
        this.subscriber = entry;
        this.event = event;
    }

    public static Runnable create(Map.Entry<EventHandler<Object>, Executor> entry, Event event) {
        return new DispatchTask(entry, event);
    }

    @Override
    public final void run() {
        this.subscriber.getKey().handle(this.event);
    }
}
