/*
 * Immutable store statistics read from JSON: size is numeric, while throttle time is held as a
 * string that stays null when absent.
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
public class StoreStats {

    long sizeInBytes;
    String throttleTimeInNanos;

}
