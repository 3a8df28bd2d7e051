package com.appdynamics.analytics.pipeline.xform.regex;

import lombok.Data;

/**
 * Configuration for {@link RegexStageFactory}: the field to match when a stage names none.
 */
@Data
public class RegexStageFactoryConfiguration {

    private String source;
}
