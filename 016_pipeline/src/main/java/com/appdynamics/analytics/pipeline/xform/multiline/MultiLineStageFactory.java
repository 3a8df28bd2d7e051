/*
 * Checks a multi-line configuration and builds a MultiLineStage from it. Each configuration error
 * becomes a ConfigurationException, so a bad stage fails when it is created rather than while
 * lines flow.
 */
package com.appdynamics.analytics.pipeline.xform.multiline;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.common.util.configuration.ConfigurationException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MultiLineStageFactory
    extends AbstractPipelineStageFactory<CharSequence, CharSequence, Object, MultiLineStageConfiguration>
{
    @Override
    public MultiLineStage create(PipelineStageParameters<CharSequence> parameters)
    {
        MultiLineStageConfiguration configuration = extract(parameters);
        // With neither rule, no line could begin an event, so every line would join the first one.
        // Both may be set, and then either one begins an event.
        if (configuration.getStartsWith() == null && configuration.getRegex() == null) {
            throw new ConfigurationException("A multi-line stage needs [startsWith] or [regex]");
        }
        // Only "new" is accepted; a null matchAction also fails here, because equals on the
        // constant gives false.
        if (!MultiLineStageConfiguration.MATCH_ACTION_NEW.equals(configuration.getMatchAction())) {
            throw new ConfigurationException(String.format("Unknown multi-line match action [%s]", configuration.getMatchAction()));
        }
        try {
            // An unset regex stays null, so the stage tests startsWith alone; compiling here makes
            // a bad regex fail at creation, not on each line.
            Pattern regex = configuration.getRegex() == null ? null : Pattern.compile(configuration.getRegex());
            return new MultiLineStage(parameters, configuration.getStartsWith(), regex);
        } catch (PatternSyntaxException e) {
            throw new ConfigurationException(String.format("The multi-line regex [%s] is not valid", configuration.getRegex()), e);
        }
    }
}
