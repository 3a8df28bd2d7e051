/*
 * Holds a JSON response made of a version string and a string-to-string targets map, both required
 * by the Jackson creator. Getters and Lombok equality expose and compare the two fields.
 */
package com.appdynamics.analytics.shared.rest.dto.target;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "version",
        "targets"
})
@Getter
@EqualsAndHashCode
public class AccountsTargetsResponse {

    private final String version;
    private final Map<String, String> targets;

    @JsonCreator
    public AccountsTargetsResponse(@JsonProperty(value = "version", required = true) @NotNull String version,
                                   @JsonProperty(value = "targets", required = true) @NotNull Map<String, String> targets) {
        this.version = version;
        // Copying into an ImmutableMap detaches the response from the caller's map and blocks
        // later changes. Guava throws on a null map, key or value.
        this.targets = ImmutableMap.copyOf(targets);
    }
}
