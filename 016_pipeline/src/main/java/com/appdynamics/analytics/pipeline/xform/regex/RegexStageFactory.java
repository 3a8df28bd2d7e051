package com.appdynamics.analytics.pipeline.xform.regex;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.analytics.pipeline.xform.grok.RegexStage;
import com.appdynamics.common.util.grok.Grok;
import com.appdynamics.common.util.type.ValueType;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the REGEX Stage. This stage is used to perform Grok pattern
 * matching on an incoming message. Grok patterns are essentially regular
 * expressions that could be reused for a given set of input lines.
 * <p>
 * For example:
 * <ul>
 * <li> The regular expression: <code>(?:
 * [0-9a-zA-Z_\.]+@[0-9a-zA-Z_\.]+) </code> is replaced by the grok pattern
 * <code>%{EMAIL}</code>.</li>
 * <li>In case the matching fields needs to be stored then the field in the grok
 * pattern <code> command=%{WORD:cmd}</code> represents the value of
 * <code>command</code> to be extracted and this extracted value would be
 * indexed using the name <code>cmd</code>.</li>
 * </ul>
 * </p>
 */
public class RegexStageFactory
    extends AbstractPipelineStageFactory<
    Map<String, Object>,
    Map<String, Object>,
    RegexStageFactoryConfiguration,
    RegexStageConfiguration>
{
    private static final Logger log = LoggerFactory.getLogger(RegexStageFactory.class);

    /**
     * Volatile so that a Grok set through setGrok is visible to threads that call create.
     */
    @Inject
    private volatile Grok grok;

    @Override
    public RegexStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        final RegexStageConfiguration stageConfiguration = extract(parameters);
        // The factory-level source is the fallback when the stage sets none. A
        // ConfigurationException follows if neither sets it.
        String source = stageConfiguration.mergeSourceAndValidate(getConfiguration().getSource());

        final List<RegexPattern> configPatterns = stageConfiguration
                .getRegexPatterns();
        // All patterns share one map, so for an alias listed in more than one pattern the last
        // pattern's type wins.
        Map<String, ValueType> aliasTypeMap = new HashMap<String, ValueType>();
        for (RegexPattern rp : configPatterns) {
            if (rp == null) {
                continue;
            }
            // Throws ArrayIndexOutOfBoundsException if a pattern has fewer value types than
            // aliases.
            for (int i = 0; i < rp.getAlias().length; i++) {
                aliasTypeMap.put(rp.getAlias()[i], rp.getValueType()[i]);
            }
        }

        final ArrayList<com.appdynamics.common.util.regex.RegexPattern> regexPatterns =
                new ArrayList<>(configPatterns.size());
        for (RegexPattern pattern : configPatterns)
        {
            if (pattern == null) {
                continue;
            }
            final com.appdynamics.common.util.regex.RegexPattern regexPattern =
                grok.compile(pattern.getRegex());
            // Types follow the compiled pattern's aliases, which Grok derives from the expanded
            // regex, not the configured alias list.
            ValueType[] vta = new ValueType[regexPattern.getAliases().length];

            // for each alias defined by regex, attempt to find value type, otherwise if not
            // in map, set as unknown.
            for (int i = 0; i < regexPattern.getAliases().length; i++) {
                if (aliasTypeMap.containsKey(regexPattern.getAliases()[i])) {
                    vta[i] = aliasTypeMap.get(regexPattern.getAliases()[i]);
                } else {
                    // Aliases that appear only in the compiled regex, and not in any configured
                    // alias list, are typed as UNKNOWN.
                    vta[i] = ValueType.UNKNOWN;
                }
            }
            regexPattern.setValueTypes(vta);

            // Reserved fields (see RESERVED_FIELDS) may not be extracted by the regex,
            // so they are removed from the compiled pattern here, *if* present.
            List<String> alteredFields = new ArrayList<>();
            for (String rf : Constants.RESERVED_FIELDS) {
                if (regexPattern.removeByAlias(rf)) {
                    alteredFields.add(rf);
                }
            }
            // Removing a reserved field only logs a warning and does not fail the stage.
            if (!alteredFields.isEmpty()) {
                log.warn("The following reserved fields [{}] were removed from the given regex "
                        + "pattern [{}]", alteredFields, pattern);
            }
            regexPatterns.add(regexPattern);
        }
        return new RegexStage(parameters, source, regexPatterns);
    }

    public void setGrok(final Grok grok)
    {
        this.grok = grok;
    }
}
