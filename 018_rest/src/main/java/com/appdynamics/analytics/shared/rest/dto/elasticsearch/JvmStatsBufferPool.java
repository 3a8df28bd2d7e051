/*
 * Immutable record of one named buffer pool's statistics, read from JSON with unknown properties
 * ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@NoArgsConstructor(force = true)
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class JvmStatsBufferPool {
    private final String name;
    private final long count;
    /**
     * Capacity and usage stay as text, unlike the numeric count.
     */
    private final String totalCapacity;
    private final String used;
}
