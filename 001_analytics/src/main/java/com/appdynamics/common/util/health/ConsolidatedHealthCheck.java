/*
 * Combines named parts into one metrics health check. Each check runs every registered part and
 * joins the failures into one message.
 */
package com.appdynamics.common.util.health;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One health check over the registered parts: healthy when every part is.
 */
public class ConsolidatedHealthCheck extends HealthCheck {

    /**
     * A sorted concurrent map, so parts are checked in name order and may be registered while a
     * check is running.
     */
    private final Map<String, HealthCheckable> components = new ConcurrentSkipListMap<>();

    /**
     * A part with the same name is replaced.
     */
    public void register(HealthCheckable component) {
        components.put(component.getName(), component);
    }

    public Map<String, HealthCheckable> getComponents() {
        return ImmutableMap.copyOf(components);
    }

    @Override
    protected Result check() {
        StringBuilder unhealthy = new StringBuilder();
        for (HealthCheckable component : components.values()) {
            Result result;
            try {
                // A part that throws counts as unhealthy, instead of failing the whole check.
                result = component.check();
            } catch (RuntimeException e) {
                result = Result.unhealthy(e);
            }
            if (!result.isHealthy()) {
                unhealthy.append('[').append(component.getName()).append(": ").append(result.getMessage()).append("] ");
            }
        }
        // With no parts registered the result is healthy with a count of 0. Failures read like
        // "[db: timeout] [queue: full]".
        return unhealthy.length() == 0 ? Result.healthy("[" + components.size() + "] parts healthy")
                : Result.unhealthy(unhealthy.toString().trim());
    }
}
