/*
 * Flow graph for a single event's detail, with vertices keyed by milestone name and a multimap
 * from each source milestone name to its outgoing edges. Both fields are null after the no-arg
 * constructor and are filled through setters that return this for chaining.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.Multimap;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class EventDetailFlowMap {
    @Getter
    private Map<String, MilestoneVertex> milestoneNameToVertex;

    @Getter
    private Multimap<String, OutgoingEdge> milestoneNameToEdges;

    public EventDetailFlowMap setMilestoneNameToVertex(Map<String, MilestoneVertex> milestoneNameToVertex) {
        this.milestoneNameToVertex = milestoneNameToVertex;
        return this;
    }

    public EventDetailFlowMap setMilestoneNameToEdges(Multimap<String, OutgoingEdge> milestoneNameToEdges) {
        this.milestoneNameToEdges = milestoneNameToEdges;
        return this;
    }
}
