package com.appdynamics.analytics.shared.rest.dto.deployment;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Getter;

/**
 * A named deployment of an account or of a cluster; the JSON's properties tell which.
 */
@Getter
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes({@JsonSubTypes.Type(AccountDeployment.class), @JsonSubTypes.Type(ClusterDeployment.class)})
public abstract class Deployment {
    private final String name;

    protected Deployment(String name) {
        this.name = name;
    }
}
