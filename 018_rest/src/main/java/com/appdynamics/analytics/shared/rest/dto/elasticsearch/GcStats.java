/*
 * Holds a garbage collector's name, collection count and collection time, the time as a string;
 * the forced no-args constructor starts with null and zero.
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
public class GcStats {
    private final String name;
    private final long collectionCount;
    private final String collectionTime;
}
