/*
 * Immutable, Jackson-read wrapper around a list of GcStats entries; the no-argument constructor
 * sets the list to null rather than empty, so readers must check for null.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class JvmGc {
    List<GcStats> garbageCollectors;

    public JvmGc() {
        garbageCollectors = null;
    }

    @ConstructorProperties("garbageCollectors")
    public JvmGc(List<GcStats> garbageCollectors) {
        this.garbageCollectors = garbageCollectors;
    }
}
