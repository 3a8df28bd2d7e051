/*
 * Holds memory total, free and used as strings and the free and used shares as short percentages;
 * the forced no-args constructor sets null and zero.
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
public class OsStatsMem {
    private final String total;
    private final String free;
    private final String used;
    private final short freePercent;
    private final short usedPercent;
}
