/*
 * Immutable JVM summary bound from JSON by constructor property names; only threads is numeric,
 * while uptime and heap figures are kept as strings, so callers must parse them before doing
 * arithmetic.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.beans.ConstructorProperties;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "threads",
        "maxUptime",
        "heapUsed",
        "heapMax"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class IndicesJvmStats {

    private final long threads;

    private final String maxUptime;

    private final String heapUsed;

    private final String heapMax;
}
