package com.appdynamics.analytics.agent.field;

import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.xform.grok.NonGrokPattern;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The extracted fields of each source type, as plain regex patterns whose named groups are the fields, and
 * the stage that extracts them in a log source's pipeline.
 */
public class ExtractedFieldsManager {

    static final String REGEX_STAGE_URI = "xform:regex";
    private static final List<String> STAGES_AFTER_EXTRACTION = List.of("xform:field:restrict", "xform:map2json", "xform:tap");

    private final Map<String, Set<NonGrokPattern>> patternsBySourceType;

    public ExtractedFieldsManager(Map<String, Set<NonGrokPattern>> patternsBySourceType) {
        this.patternsBySourceType = patternsBySourceType == null ? Collections.emptyMap() : patternsBySourceType;
    }

    public Set<NonGrokPattern> getExtractedFieldPatterns(String sourceType) {
        return patternsBySourceType.getOrDefault(sourceType, Collections.emptySet());
    }

    /**
     * Adds a regex stage of the patterns to the pipeline, before its closing stages (restriction, JSON and
     * tap); none when there are no patterns.
     */
    public void addExtractedFieldPatterns(PipelineConfiguration pipeline, Set<NonGrokPattern> patterns) {
        if (patterns == null || patterns.isEmpty()) {
            return;
        }
        List<Map<String, Object>> regexPatterns = new ArrayList<>();
        for (NonGrokPattern pattern : patterns) {
            regexPatterns.add(ImmutableMap.of("regex", pattern.getPattern(), "alias", List.of(), "valueTypes", List.of()));
        }
        List<PipelineStageConfiguration> stages = new ArrayList<>(pipeline.getStages());
        int index = 0;
        while (index < stages.size() && !STAGES_AFTER_EXTRACTION.contains(stages.get(index).getUri())) {
            index++;
        }
        stages.add(index, new PipelineStageConfiguration(REGEX_STAGE_URI, ImmutableMap.of("regexPatterns", regexPatterns)));
        pipeline.setStages(stages);
    }
}
