/*
 * Immutable, Jackson-read set of three class-loading counts: currently loaded, total loaded and
 * unloaded. Unknown JSON properties are ignored, and Lombok's @Value generates the getters and
 * equality.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class JvmClasses {
    long loadedClassCount;
    long totalLoadedClassCount;
    long unloadedClassCount;

    public JvmClasses() {
        loadedClassCount = 0;
        totalLoadedClassCount = 0;
        unloadedClassCount = 0;
    }

    /**
     * The names bind JSON properties to the three long parameters in order, which lets Jackson set
     * the final fields without any setters.
     */
    @ConstructorProperties({"loadedClassCount", "totalLoadedClassCount", "unloadedClassCount"})
    public JvmClasses(long loadedClassCount,
                      long totalLoadedClassCount,
                      long unloadedClassCount) {

        this.loadedClassCount = loadedClassCount;
        this.totalLoadedClassCount = totalLoadedClassCount;
        this.unloadedClassCount = unloadedClassCount;
    }
}
