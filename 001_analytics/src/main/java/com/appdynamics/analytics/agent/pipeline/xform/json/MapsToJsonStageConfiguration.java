package com.appdynamics.analytics.agent.pipeline.xform.json;

import lombok.Data;

/**
 * Lombok generates accessors, equals and hashCode. clearMaps is off by default.
 */
@Data
public class MapsToJsonStageConfiguration
{
    /**
     * If true, each map that is passed to the stage will be emptied after processing.
     */
    boolean clearMaps = false;
}
