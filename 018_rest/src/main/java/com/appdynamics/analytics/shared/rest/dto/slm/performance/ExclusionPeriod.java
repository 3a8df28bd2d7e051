package com.appdynamics.analytics.shared.rest.dto.slm.performance;

import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;

@Value
@NonFinal
public class ExclusionPeriod {
    /**
     * The unique ID and the name of the exclusion period.
     */
    private final String uid;

    /**
     * The start date of the initial occurrence of an exclusion period in ISO 8601 (long) format.
     */
    private final String dtStart;

    /**
     * The duration of the exclusion period in ISO 8601 duration format. For example, a value of "PT3H30M" represents a three-and-a-half-hour exclusion period.
     */
    private final String duration;

    /**
     * The recurrence rule (recur-rule-part) used to compute the dates for all occurrences of an exclusion period in iCalendar 2.0 format.
     */
    private final String rrule;

    /**
     * Names must stay in parameter order, since binding maps them to arguments by position.
     */
    @ConstructorProperties({"uid", "dtStart", "duration", "rrule"})
    public ExclusionPeriod(final String uid, final String dtStart, final String duration, final String rrule) {
        this.uid = uid;
        this.dtStart = dtStart;
        this.duration = duration;
        this.rrule = rrule;
    }
}
