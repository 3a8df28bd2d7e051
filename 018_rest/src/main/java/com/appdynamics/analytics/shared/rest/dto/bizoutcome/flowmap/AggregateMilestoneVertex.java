/*
 * A mutable vertex of an aggregated flow map that holds a milestone name and a reached count. Each
 * setter returns this, so a vertex can be built in one chained expression.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class AggregateMilestoneVertex {

    @Getter
    private String milestoneName;

    /**
     * Nothing in this class assigns this value; after the no-arg constructor the count stays 0
     * until the setter is called.
     */
    public static final long DEFAULT_MILESTONE_REACHED_COUNT = -1;

    @Getter
    private long milestoneReachedCount;

    public AggregateMilestoneVertex setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
        return this;
    }

    public AggregateMilestoneVertex setMilestoneReachedCount(final long milestoneReachedCount) {
        this.milestoneReachedCount = milestoneReachedCount;
        return this;
    }
}
