package com.appdynamics.analytics.pipeline.xform.map;

import com.appdynamics.analytics.pipeline.xform.Constants;

import lombok.Data;

/**
 * Configuration for {@link MapStageFactory}: the field that holds the input.
 */
@Data
public class MapConfiguration {

    private String fieldName = Constants.FIELD_MESSAGE;
}
