package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.format.DateTimeFormatter;

/**
 * Finds the first text in the source field that has the configured date-time format and sets the
 * event timestamp (milliseconds since the epoch) from it. An event without one keeps no event
 * timestamp.
 */
public class DateTimeStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private final String source;
    private final DateTimeFormatter formatter;
    private final Pattern finder;

    public DateTimeStage(PipelineStageParameters<Map<String, Object>> parameters, String source, DateTimeFormatter formatter, Pattern finder) {
        super(parameters);
        this.source = source;
        this.formatter = formatter;
        this.finder = finder;
    }

    @Override
    public void process(Map<String, Object> input) {
        Object value = input.get(source);
        if (value != null) {
            Matcher matcher = finder.matcher(value.toString());
            if (matcher.find()) {
                try {
                    input.put(Constants.FIELD_EVENT_TIMESTAMP, formatter.parseMillis(matcher.group()));
                } catch (IllegalArgumentException e) {
                    // Looks like the format but is no date, e.g. a 13th month: no event timestamp.
                }
            }
        }
        invokeNext(input);
    }
}
