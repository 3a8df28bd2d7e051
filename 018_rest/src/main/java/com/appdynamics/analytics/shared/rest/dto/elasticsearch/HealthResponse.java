/*
 * Immutable value holding a cluster health report read from JSON: Jackson builds it through the
 * all-arguments constructor, matching each JSON property to a parameter by the names listed in
 * @ConstructorProperties, and skips any property whose name matches none of them.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.beans.ConstructorProperties;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "clusterName",
        "status",
        "timedOut",
        "numberOfNodes",
        "numberOfDataNodes",
        "activePrimaryShards",
        "activeShards",
        "relocatingShards",
        "initializingShards",
        "unassignedShards",
        "delayedUnassignedShards",
        "numberOfPendingtasks",
        "numberOfInFlightFetch",
        "taskMaxWaitTimeInQueue",
        "activeShardsPercent"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class HealthResponse {

    private final String clusterName;
    private final String status;
    private final boolean timedOut;
    private final int numberOfNodes;
    private final int numberOfDataNodes;
    private final int activePrimaryShards;
    private final int activeShards;
    private final int relocatingShards;
    private final int initializingShards;
    private final int unassignedShards;
    private final int delayedUnassignedShards;
    private final int numberOfPendingtasks;
    private final int numberOfInFlightFetch;
    private final String taskMaxWaitTimeInQueue;
    private final double activeShardsPercent;
}
