/*
 * Holds a flow graph built from aggregated data: vertices keyed by milestone name, plus a multimap
 * from a source milestone name to its outgoing edges, where each edge names its destination. The
 * constructor keeps both collections exactly as passed, and Lombok derives getters, equality and
 * toString from them.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.beans.ConstructorProperties;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@EqualsAndHashCode
@ToString
public class AggregateFlowMap {
    private final Map<String, AggregateMilestoneVertex> milestoneNameToVertex;
    private final Multimap<String, OutgoingEdge> milestoneNameToEdges;

    /**
     * Both collections are Guava immutable empties, so adding to the returned map or multimap
     * throws UnsupportedOperationException.
     */
    public static AggregateFlowMap createEmptyAggregateFlowMap() {
        return new AggregateFlowMap(ImmutableMap.of(), ImmutableMultimap.of());
    }

    /**
     * Lets Jackson bind the two JSON properties to the constructor arguments by name, since the
     * class has no setters.
     */
    @ConstructorProperties({"milestoneNameToVertex",
            "milestoneNameToEdges"})
    public AggregateFlowMap(final Map<String, AggregateMilestoneVertex> milestoneNameToVertex,
                            final Multimap<String, OutgoingEdge> milestoneNameToEdges) {
        this.milestoneNameToVertex = milestoneNameToVertex;
        this.milestoneNameToEdges = milestoneNameToEdges;
    }
}
