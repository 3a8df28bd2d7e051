package com.appdynamics.analytics.pipeline.xform.multiline;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Joins the lines of one event, e.g. a stack trace with the line that logged it, with line ends
 * between them. An event is handed on when the next one begins, or when the stage stops.
 */
public class MultiLineStage extends AbstractPipelineStage<CharSequence, CharSequence> {

    @Nullable
    private final String startsWith;
    @Nullable
    private final Pattern regex;
    private StringBuilder event;

    public MultiLineStage(PipelineStageParameters<CharSequence> parameters, @Nullable String startsWith, @Nullable Pattern regex) {
        super(parameters);
        this.startsWith = startsWith;
        this.regex = regex;
    }

    @Override
    public void process(CharSequence line) {
        if (event != null && !beginsEvent(line)) {
            event.append('\n').append(line);
            return;
        }
        flush();
        event = new StringBuilder(line);
    }

    @Override
    public void stop() {
        flush();
    }

    private boolean beginsEvent(CharSequence line) {
        return (startsWith != null && line.toString().startsWith(startsWith))
                || (regex != null && regex.matcher(line).lookingAt());
    }

    private void flush() {
        if (event != null) {
            StringBuilder complete = event;
            event = null;
            invokeNext(complete.toString());
        }
    }
}
