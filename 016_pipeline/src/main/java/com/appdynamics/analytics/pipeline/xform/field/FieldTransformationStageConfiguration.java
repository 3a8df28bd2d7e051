package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.xform.Constants;

import java.util.List;

import lombok.Data;

/**
 * Configuration for {@link FieldTransformationStageFactory}: the stage acts only on events with a
 * value under source.
 */
@Data
public class FieldTransformationStageConfiguration {

    private String source = Constants.FIELD_MESSAGE;

    private List<FieldTransformationConfiguration> fields;
}
