package com.appdynamics.analytics.shared.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A composite object representing a set of indices on an event store backend, keyed by index name.
 */
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
public class EventStoreIndices {
    Map<String, EventStoreIndexMetaData> indices = new HashMap<>();

    /**
     * Returns a new list, so changing it leaves the map untouched; order follows HashMap iteration
     * and is unspecified.
     */
    public List<String> getIndexNames() {
        return Lists.newArrayList(indices.keySet());
    }

    public Map<String, EventStoreIndexMetaData> getIndices() {
        return indices;
    }

    /**
     * Stored as is; if null, getIndexNames throws.
     */
    public void setIndices(Map<String, EventStoreIndexMetaData> indices) {
        this.indices = indices;
    }
}
