/*
 * JSON response that pairs a cluster name with its stats; Lombok supplies accessors, equality and
 * toString, and unknown properties are ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.cluster;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NonNull;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ClusterStatsResponse {

    private final String clusterName;
    private final ClusterStats clusterStats;

    /**
     * Both properties must be present in the JSON, and Lombok's NonNull makes the constructor
     * throw NullPointerException when either argument is null, such as an explicit JSON null.
     */
    @JsonCreator
    public ClusterStatsResponse(@JsonProperty(value = "clusterName", required = true) @NonNull final String clusterName,
        @JsonProperty(value = "clusterStats", required = true) @NonNull final ClusterStats clusterStats) {
        this.clusterName = clusterName;
        this.clusterStats = clusterStats;
    }

}
