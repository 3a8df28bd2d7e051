/*
 * Immutable, Jackson-read usage figures for one named memory pool: current used and max, plus peak
 * used and peak max. Unknown JSON properties are skipped, and Lombok's @Value provides the
 * getters, equals, hashCode and toString.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class JvmStatsMemoryPool {
    String name;
    long used;
    long max;
    long peakUsed;
    long peakMax;


    public JvmStatsMemoryPool() {
        name = null;
        used=0;
        max=0;
        peakUsed=0;
        peakMax=0;
    }

    /**
     * Jackson binds the five JSON names to these parameters in order, so the list and the
     * parameter order must change together.
     */
    @ConstructorProperties({"name", "used", "max", "peakUsed", "peakMax"})
    public JvmStatsMemoryPool(String name,
                         long used,
                         long max,
                         long peakUsed,
                         long peakMax) {

        this.name = name;
        this.used = used;
        this.max = max;
        this.peakUsed = peakUsed;
        this.peakMax = peakMax;
    }
}
