/*
 * Runs one event field through a fixed set of compiled patterns via RegexUtils.matchAndExtract,
 * and passes the event on whether or not anything matched. The matchers are made once and reused
 * for every event, so one instance must not process events on two threads at once.
 */
package com.appdynamics.analytics.pipeline.xform.grok;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.regex.RegexUtils;
import com.appdynamics.common.util.charsequence.InterruptibleCharSequence;
import com.appdynamics.common.util.regex.RegexPattern;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Matches the source field of each event against the compiled patterns and puts what their
 * aliased groups capture into the event. A match that runs longer than MATCH_TIMEOUT_MILLIS is
 * stopped.
 */
public class RegexStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    /**
     * Milliseconds handed to InterruptibleCharSequence along with each source text.
     */
    static final long MATCH_TIMEOUT_MILLIS = 2000;

    private final String source;
    private final RegexPattern[] patterns;
    private final Matcher[] matchers;

    public RegexStage(PipelineStageParameters<Map<String, Object>> parameters, String source, List<RegexPattern> patterns) {
        super(parameters);
        this.source = source;
        this.patterns = patterns.toArray(new RegexPattern[0]);
        this.matchers = new Matcher[this.patterns.length];
        for (int i = 0; i < this.patterns.length; i++) {
            // One matcher per pattern, at the same index, keeps the two arrays parallel; each
            // matcher starts on an empty input.
            matchers[i] = this.patterns[i].getPattern().matcher("");
        }
    }

    @Override
    public void process(Map<String, Object> input) {
        // A missing or null source field skips only the matching; any other value is matched as
        // its toString() text.
        Object value = input.get(source);
        if (value != null) {
            RegexUtils.matchAndExtract(patterns, matchers, input, new InterruptibleCharSequence(value.toString(), MATCH_TIMEOUT_MILLIS));
        }
        invokeNext(input);
    }
}
