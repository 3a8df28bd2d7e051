/*
 * JSON wrapper that holds a list of deployments under the "deployments" key.
 */
package com.appdynamics.analytics.shared.rest.dto.deployment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
public class Deployments {

    /**
     * The field and the creator both use the key "deployments", so the list reads and writes under
     * one name; a missing key leaves the list null.
     */
    @JsonProperty("deployments")
    List<Deployment> deploymentList;

    @JsonCreator
    public Deployments(@JsonProperty("deployments") List<Deployment> deployments) {
        this.deploymentList = deployments;
    }
}
