/*
 * A mutable vertex of an event-detail flow map that holds a milestone name, its event type,
 * whether it was reached, and drill-down field names mapped to values. Each setter returns this,
 * so a vertex is built in one chained expression.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class MilestoneVertex {

    @Getter
    private String milestoneName;

    @Getter
    private String eventType;

    /**
     * This is a primitive, so it reads false until set, and Lombok's equals compares it along with
     * every other field.
     */
    @Getter
    private boolean milestoneReached;

    @Getter
    private Map<String, Object> drillDownFieldToValue;

    public MilestoneVertex setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
        return this;
    }

    public MilestoneVertex setEventType(String eventType) {
        this.eventType = eventType;
        return this;
    }

    public MilestoneVertex setMilestoneReached(boolean milestoneReached) {
        this.milestoneReached = milestoneReached;
        return this;
    }

    /**
     * Keeps the caller's map reference without copying, so later changes to that map show through
     * the getter and in equals.
     */
    public MilestoneVertex setDrillDownFieldToValue(Map<String, Object> drillDownFieldToValue) {
        this.drillDownFieldToValue = drillDownFieldToValue;
        return this;
    }
}
