/*
 * Deployment tied to an account, deserialized from JSON through its creator, with accountName
 * written before name.
 */
package com.appdynamics.analytics.shared.rest.dto.deployment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NonNull;

@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"accountName","name"})
public class AccountDeployment extends Deployment {
    private final String accountName;

    // Lombok's NonNull makes a null accountName throw NullPointerException here, while NotNull on
    // name is only checked by a bean validator.
    @JsonCreator
    public AccountDeployment(@JsonProperty(value = "accountName", required = true) @NonNull String accountName,
                          @JsonProperty(value = "name", required = true) @NotNull final String name) {
        // The deployment name is handed to the base class, which holds it.
        super(name);
        this.accountName = accountName;
    }
}
