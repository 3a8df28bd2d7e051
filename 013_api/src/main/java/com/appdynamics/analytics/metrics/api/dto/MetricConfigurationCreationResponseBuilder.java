/*
 * Mutable collector that gathers created configurations and failures one at a time or in bulk,
 * then produces an immutable MetricConfigurationCreationResponse. Each add method returns the
 * builder itself so calls can be chained, and newBuilder is the only way to get an instance.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.google.common.collect.ImmutableList;

public class MetricConfigurationCreationResponseBuilder {

    private final ImmutableList.Builder<MetricConfiguration> createdBuilder;
    private final ImmutableList.Builder<MetricConfigurationCreationFailure> failuresBuilder;

    private MetricConfigurationCreationResponseBuilder() {
        this.createdBuilder = ImmutableList.builder();
        this.failuresBuilder = ImmutableList.builder();
    }

    public static MetricConfigurationCreationResponseBuilder newBuilder() {
        return new MetricConfigurationCreationResponseBuilder();
    }

    /**
     * Guava builders reject a null element with NullPointerException here, at the add call, not
     * later at build.
     */
    public MetricConfigurationCreationResponseBuilder addCreated(MetricConfiguration created) {
        createdBuilder.add(created);
        return this;
    }

    public MetricConfigurationCreationResponseBuilder addAllCreated(Iterable<MetricConfiguration> created) {
        createdBuilder.addAll(created);
        return this;
    }

    public MetricConfigurationCreationResponseBuilder addFailure(MetricConfigurationCreationFailure failure) {
        failuresBuilder.add(failure);
        return this;
    }

    public MetricConfigurationCreationResponseBuilder addAllFailures(Iterable<MetricConfigurationCreationFailure> failures) {
        failuresBuilder.addAll(failures);
        return this;
    }

    /**
     * Appends the other response's lists in their own order after anything already added.
     */
    public MetricConfigurationCreationResponseBuilder addAll(MetricConfigurationCreationResponse response) {
        addAllCreated(response.getCreatedMetricConfigurations());
        addAllFailures(response.getFailures());
        return this;
    }

    /**
     * Does not reset the builder: calling build again after more adds returns a response that
     * still holds the earlier entries.
     */
    public MetricConfigurationCreationResponse build() {
        return new MetricConfigurationCreationResponse(createdBuilder.build(), failuresBuilder.build());
    }
}
