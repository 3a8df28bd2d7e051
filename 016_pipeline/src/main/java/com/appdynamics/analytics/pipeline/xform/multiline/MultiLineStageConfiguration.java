package com.appdynamics.analytics.pipeline.xform.multiline;

import lombok.Data;

/**
 * A line that starts with startsWith, or whose beginning matches regex, begins a new event (the
 * match action "new", the only one); the lines after it, up to the next such line, belong to that
 * event.
 */
@Data
public class MultiLineStageConfiguration {

    public static final String MATCH_ACTION_NEW = "new";

    private String startsWith;

    private String regex;

    private String matchAction = MATCH_ACTION_NEW;
}
