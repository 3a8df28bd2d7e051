package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds information about a milestone that edges are pointing to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class OutgoingEdge {
    /**
     * The amount of time it took to get from the starting milestone to this, the target milestone.
     */
    private Long          timeMillis;

    /**
     * Name of the milestone that is the destination (target) of this edge in the graph.
     */
    private String        destinationMilestoneName;
}
