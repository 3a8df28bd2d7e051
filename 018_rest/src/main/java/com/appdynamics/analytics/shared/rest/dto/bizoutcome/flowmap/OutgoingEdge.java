/*
 * One directed edge of a flow map: the source is the multimap key it is stored under, and this
 * object holds the destination milestone name and a time in milliseconds.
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
public class OutgoingEdge {

    /**
     * Boxed, so it stays null when no time is set.
     */
    @Getter
    private Long timeMillis;

    @Getter
    private String destinationMilestoneName;

    public OutgoingEdge setTimeMillis(final Long timeMillis) {
        this.timeMillis = timeMillis;
        return this;
    }

    public OutgoingEdge setDestinationMilestoneName(String destinationMilestoneName) {
        this.destinationMilestoneName = destinationMilestoneName;
        return this;
    }

}
