/*
 * Immutable, Jackson-read wrapper around a list of JvmStatsBufferPool entries; the no-argument
 * constructor leaves the list null, so readers must allow for null.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class JvmBufferPool {
    List<JvmStatsBufferPool> pools;

    public JvmBufferPool() {
        pools = null;
    }

    @ConstructorProperties("pools")
    public JvmBufferPool(List<JvmStatsBufferPool> pools) {
        this.pools = pools;
    }
}
