/*
 * Deployment tied to a cluster, deserialized from JSON through its creator, with clusterName
 * written before name.
 */
package com.appdynamics.analytics.shared.rest.dto.deployment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.validation.constraints.NotNull;

import lombok.Getter;

@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"clusterName","name"})
public class ClusterDeployment extends Deployment {
    private final String clusterName;

    // The JSON property "name" arrives as deploymentName and goes to the base class; NotNull on
    // either argument is only checked by a bean validator, not by this constructor.
    @JsonCreator
    public ClusterDeployment(@JsonProperty(value = "clusterName", required = true) @NotNull final String clusterName,
                             @JsonProperty(value = "name", required = true) @NotNull final String deploymentName) {
        super(deploymentName);
        this.clusterName = clusterName;
    }
}
