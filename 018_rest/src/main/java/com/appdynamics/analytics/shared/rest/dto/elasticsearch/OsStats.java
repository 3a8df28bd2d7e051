/*
 * Immutable operating-system snapshot read from JSON, with nested memory and swap objects; the
 * forced no-arg constructor leaves numbers at zero and nested objects null.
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
public class OsStats {

    long timestamp;
    short cpuPercent;
    double loadAverage;
    OsStatsMem mem;
    OsStatsSwap swap;

}
