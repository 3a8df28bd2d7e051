package com.appdynamics.common.util.event;

import com.google.common.eventbus.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Named event buses, each made on first use. Listeners receive events through their @Subscribe methods.
 */
public class EventBuses {

    private final ConcurrentMap<String, EventBus> buses = new ConcurrentHashMap<>();

    public void registerListener(String busName, Object listener) {
        bus(busName).register(listener);
    }

    public void postEvent(String busName, Object event) {
        bus(busName).post(event);
    }

    private EventBus bus(String busName) {
        return buses.computeIfAbsent(busName, EventBus::new);
    }
}
