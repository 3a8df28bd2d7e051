/*
 * Builds a MapStage whose field name comes from the first non-null configuration among the stage's
 * own parameters, the factory-wide configuration and a default instance.
 */
package com.appdynamics.analytics.pipeline.xform.map;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.common.util.configuration.Parameters;

import java.util.Map;

/**
 * Pipeline Stage Factory for {@link MapStage}.
 */
public class MapStageFactory
    extends AbstractPipelineStageFactory<Object, Map<String, Object>, MapConfiguration, MapConfiguration>
{
    static final MapConfiguration DEFAULT_CONFIG = new MapConfiguration();

    @Override
    public MapStage create(final PipelineStageParameters<Map<String, Object>> parameters)
    {
        // Per-stage settings take priority over factory settings. DEFAULT_CONFIG is never null, so
        // mc always ends up with a value.
        final MapConfiguration mc = Parameters.firstNonNull(
            extract(parameters),
            getConfiguration(),
            DEFAULT_CONFIG);
        return new MapStage(parameters, mc.getFieldName());
    }
}
