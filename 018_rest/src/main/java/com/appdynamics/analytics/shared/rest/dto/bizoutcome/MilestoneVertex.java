package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Contains information about a milestone in the graph, specifically, whether the milestone has been reached.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class MilestoneVertex {
    /**
     * Name of the milestone.
     */
    private String                  milestoneName;

    /**
     * Event type used for searching the milestone.
     */
    private String                  eventType;

    /**
     * Whether the milestone has been reached or not.
     */
    private boolean                 milestoneReached;

    /**
     * The drill down section is populated with values of the drill down fields in events that matched to this milestone.
     * The values are not flattened yet, so the final structure can show something like the following ("other" fields
     * are omitted):
     *
     * <pre>
     * {@code
     * {
     *   "value" : {
     *     "value" : {
     *       "1477510840000" : {
     *         "businessTransaction.orderId" : {
     *           "1254" : "1254"
     *         },
     *         "businessTransaction.region" : {
     *           "central-asia" : "central-asia"
     *         }
     *       }
     *     }
     *   }
     * }
     * }
     * </pre>
     *
     * The above shows that the events that matched this milestone have distinct values for "businessTransaction.orderId",
     * and they all have the same value for "businessTransaction.region".
     */
    private Map<String, Object>  drillDownFieldToValue;
}
