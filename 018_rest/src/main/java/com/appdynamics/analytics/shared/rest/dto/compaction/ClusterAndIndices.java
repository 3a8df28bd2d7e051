/*
 * Names a cluster and the indices it holds, built from JSON or from a single index and then grown
 * with addIndex.
 */
package com.appdynamics.analytics.shared.rest.dto.compaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
@EqualsAndHashCode
@Getter
public class ClusterAndIndices{

    private String cluster;
    private List<String> indices;

    @JsonCreator
    public ClusterAndIndices(@JsonProperty("cluster") String cluster, @JsonProperty("indices") List<String> indices) {
        this.cluster = cluster;
        // A missing indices property becomes an empty list so addIndex still works; a supplied
        // list is stored as is, so it must be mutable for addIndex.
        this.indices = indices == null ? new ArrayList<>() : indices;
    }

    public ClusterAndIndices(String cluster, String index) {
        this.cluster = cluster;
        this.indices = new ArrayList<>();
        this.indices.add(index);
    }

    /**
     * Appends to the stored list and returns the same object, so calls can be chained.
     */
    public ClusterAndIndices addIndex(String index) {
        this.indices.add(index);
        return this;
    }

    /**
     * Returns an immutable snapshot, so later addIndex calls do not show in it; Guava's copyOf
     * throws if any index added is null.
     */
    public List<String> getIndices() {
        return ImmutableList.copyOf(indices);
    }

}
