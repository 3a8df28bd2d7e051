/*
 * Immutable holder for a CPU percentage and three open-file-descriptor counts (total, minimum and
 * maximum), read from JSON by Jackson. Lombok's @Value makes the fields private final and
 * generates getters, equals, hashCode and toString, and unknown JSON properties are skipped
 * instead of failing the read.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class IndicesProcessStats {
    int cpuPercent;
    long totalOpenFileDescriptors;
    long minOpenFileDescriptors;
    long maxOpenFileDescriptors;

    /**
     * Because the fields are final, this no-argument constructor must assign each one, here to
     * zero.
     */
    public IndicesProcessStats(){
        cpuPercent=0;
        totalOpenFileDescriptors=0;
        minOpenFileDescriptors=0;
        maxOpenFileDescriptors=0;
    }

    /**
     * The listed names bind JSON properties to parameters by position, so the order here must
     * match the parameter list exactly.
     */
    @ConstructorProperties({"cpuPercent", "totalOpenFileDescriptors", "minOpenFileDescriptors",
            "maxOpenFileDescriptors"})
    public IndicesProcessStats(int cpuPercent,
                               long totalOpenFileDescriptors,
                               long minOpenFileDescriptors,
                               long maxOpenFileDescriptors) {

        this.cpuPercent = cpuPercent;
        this.totalOpenFileDescriptors = totalOpenFileDescriptors;
        this.minOpenFileDescriptors = minOpenFileDescriptors;
        this.maxOpenFileDescriptors = maxOpenFileDescriptors;
    }
}
