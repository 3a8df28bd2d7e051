package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.xform.Constants;

import org.hibernate.validator.constraints.NotEmpty;

import lombok.Data;

/**
 * Configuration for {@link DateTimeStageFactory}: the date-time format (a Joda pattern such as
 * "yyyy-MM-dd HH:mm:ss,SSS") of the timestamp in the source field, and the zone it is read in when
 * it names none (the JVM's zone when overrideTimeZone is not set).
 */
@Data
public class DateTimeStageConfiguration {

    private String source = Constants.FIELD_MESSAGE;

    @NotEmpty
    private String pattern;

    private String overrideTimeZone;
}
