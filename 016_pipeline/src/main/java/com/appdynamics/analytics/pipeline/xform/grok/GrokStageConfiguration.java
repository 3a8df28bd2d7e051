package com.appdynamics.analytics.pipeline.xform.grok;

import com.appdynamics.analytics.pipeline.xform.Constants;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Configuration for {@link GrokStageFactory}: the grok patterns and the plain regex patterns of
 * the source type, all matched against the source field.
 */
@Data
public class GrokStageConfiguration {

    private String source = Constants.FIELD_MESSAGE;

    private List<String> patterns = new ArrayList<>();

    private List<NonGrokPattern> nonGrokPatterns = new ArrayList<>();
}
