/*
 * Immutable JSON value that carries the number of bytes a cluster uses; unknown JSON properties
 * are ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.cluster;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

import lombok.Value;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public final class ClusterStats {

    private final long bytesUsed;


    /**
     * With required set to true, Jackson rejects input that lacks bytesUsed instead of defaulting
     * it to zero.
     */
    @JsonCreator
    public ClusterStats(@JsonProperty(value = "bytesUsed", required = true) @NotNull final long bytesUsed) {
        this.bytesUsed = bytesUsed;
    }

}
