/*
 * Base for health parts that only need a fixed name; subclasses supply check().
 */
package com.appdynamics.common.util.health;

public abstract class SimpleHealthCheck implements HealthCheckable {

    private final String name;

    protected SimpleHealthCheck(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
