package com.appdynamics.common.util.health;

import com.codahale.metrics.health.HealthCheck;

/**
 * A named part of the application's health.
 */
public interface HealthCheckable {

    String getName();

    HealthCheck.Result check();
}
