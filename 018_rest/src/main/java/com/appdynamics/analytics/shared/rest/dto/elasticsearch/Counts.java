/*
 * Immutable node counts by role, read from JSON; the forced no-arg constructor starts every count
 * at zero, and unknown properties are skipped.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Counts {

    int total;
    int masterOnly;
    int dataOnly;
    int masterData;
    int client;

}
