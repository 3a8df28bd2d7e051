/*
 * Result of creating a batch of metric configurations, split into those created and those that
 * failed. Both lists are copied into immutable lists on construction, so a response never changes
 * once built, and merge joins two responses into a new one.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricConfigurationCreationResponse {
    /**
     * Holds two empty immutable lists, so this one instance can be returned wherever a response
     * with nothing in it is needed.
     */
    public static final MetricConfigurationCreationResponse EMPTY_RESPONSE = new MetricConfigurationCreationResponse(ImmutableList.of(), ImmutableList.of());

    private final List<MetricConfiguration> createdMetricConfigurations;
    private final List<MetricConfigurationCreationFailure> failures;

    @JsonCreator
    public MetricConfigurationCreationResponse(
            @JsonProperty("createdMetricConfigurations") List<MetricConfiguration> createdMetricConfigurations,
            @JsonProperty("failures") List<MetricConfigurationCreationFailure> failures) {
        checkNotNull(createdMetricConfigurations, "createdMetricConfigurations can't be null");
        checkNotNull(failures, "failures can't be null");

        // Guava's copyOf throws NullPointerException on a null element, so neither list holds
        // nulls, and the copy detaches the response from later changes to the caller's lists.
        this.createdMetricConfigurations = ImmutableList.copyOf(createdMetricConfigurations);
        this.failures = ImmutableList.copyOf(failures);
    }

    public boolean hasFailures() {
        return !failures.isEmpty();
    }

    /**
     * Concatenates in order, this response first: merging ([a], [f1]) with ([b], []) gives ([a,
     * b], [f1]). Neither input changes, and duplicates are kept.
     */
    public MetricConfigurationCreationResponse merge(MetricConfigurationCreationResponse otherResponse) {
        checkNotNull(otherResponse, "otherResponse can't be null");

        ImmutableList.Builder<MetricConfiguration> createdMetricConfigurationsBuilder = ImmutableList.builder();
        createdMetricConfigurationsBuilder.addAll(getCreatedMetricConfigurations());
        createdMetricConfigurationsBuilder.addAll(otherResponse.getCreatedMetricConfigurations());

        ImmutableList.Builder<MetricConfigurationCreationFailure> failuresBuilder = ImmutableList.builder();
        failuresBuilder.addAll(getFailures());
        failuresBuilder.addAll(otherResponse.getFailures());

        return new MetricConfigurationCreationResponse(
                createdMetricConfigurationsBuilder.build(),
                failuresBuilder.build());
    }
}
