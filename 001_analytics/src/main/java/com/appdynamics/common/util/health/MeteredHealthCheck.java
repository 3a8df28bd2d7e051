package com.appdynamics.common.util.health;

import com.codahale.metrics.Meter;
import com.codahale.metrics.health.HealthCheck;

import io.dropwizard.setup.Environment;

import java.util.function.BiPredicate;

/**
 * Health from the five-minute rates of a success meter and an error meter, registered in the environment's
 * metrics as "name.success" and "name.error".
 */
public class MeteredHealthCheck extends SimpleHealthCheck {

    private final Meter meterSuccess;
    private final Meter meterError;
    private final BiPredicate<Double, Double> healthy;

    /**
     * @param healthy gets the success rate and the error rate, and tells whether they are healthy
     */
    public MeteredHealthCheck(String name, Environment environment, BiPredicate<Double, Double> healthy) {
        super(name);
        this.meterSuccess = environment.metrics().meter(name + ".success");
        this.meterError = environment.metrics().meter(name + ".error");
        this.healthy = healthy;
    }

    public Meter getMeterSuccess() {
        return meterSuccess;
    }

    public Meter getMeterError() {
        return meterError;
    }

    @Override
    public HealthCheck.Result check() {
        double successRate = meterSuccess.getFiveMinuteRate();
        double errorRate = meterError.getFiveMinuteRate();
        String message = String.format("success rate [%f], error rate [%f] per second", successRate, errorRate);
        return healthy.test(successRate, errorRate) ? HealthCheck.Result.healthy(message) : HealthCheck.Result.unhealthy(message);
    }
}
