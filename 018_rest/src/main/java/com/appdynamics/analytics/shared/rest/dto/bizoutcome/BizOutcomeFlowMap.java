package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.Multimap;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Map of milestones and flow of data going from one milestone to the next.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class BizOutcomeFlowMap {
    /**
     * Mapping of milestone names to vertices for the graph. Ie. milestone name to milestone info, including if the
     * milestone has been reached, and other data.
     */
    private Map<String, MilestoneVertex>    milestoneNameToVertex;

    /**
     * Mapping of milestone names to the outgoing edges pointing at the milestones they lead to.
     */
    private Multimap<String, OutgoingEdge>  milestoneNameToEdges;
}
