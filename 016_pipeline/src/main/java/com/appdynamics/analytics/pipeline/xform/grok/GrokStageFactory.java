/*
 * Turns a grok configuration into a RegexStage. The grok patterns and plain regexes are merged
 * into one list, and each is compiled by the Grok that Guice injects into the field. Captures
 * named after reserved fields are then removed, and the stage matches the results against the
 * configured source field.
 */
package com.appdynamics.analytics.pipeline.xform.grok;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.common.util.grok.Grok;
import com.appdynamics.common.util.regex.RegexPattern;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the grok stage ({@link Constants#GROK_STAGE_URI}): a {@link RegexStage} whose patterns
 * are compiled from grok expressions, each %{NAME:field[:type]} extracting a field.
 */
public class GrokStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, GrokStageConfiguration>
{
    private static final Logger log = LoggerFactory.getLogger(GrokStageFactory.class);

    @Inject
    private volatile Grok grok;

    @Override
    public RegexStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        GrokStageConfiguration configuration = extract(parameters);
        // Grok patterns come first and plain regexes after, and the stage gets them in this order;
        // for example, patterns [A, B] with non-grok [C] give [A, B, C].
        List<String> patterns = new ArrayList<>(configuration.getPatterns());
        for (NonGrokPattern nonGrokPattern : configuration.getNonGrokPatterns()) {
            patterns.add(nonGrokPattern.getPattern());
        }
        List<RegexPattern> regexPatterns = new ArrayList<>(patterns.size());
        for (String pattern : patterns) {
            RegexPattern regexPattern = grok.compile(pattern);
            // Reserved fields are not extracted, as in RegexStageFactory.
            for (String reservedField : Constants.RESERVED_FIELDS) {
                // Each reserved name is checked in turn, so a pattern that captures two of them
                // logs two warnings and keeps its other captures.
                if (regexPattern.removeByAlias(reservedField)) {
                    log.warn("The reserved field [{}] was removed from the grok pattern [{}]", reservedField, pattern);
                }
            }
            regexPatterns.add(regexPattern);
        }
        return new RegexStage(parameters, configuration.getSource(), regexPatterns);
    }
}
