/*
 * Builds pipeline stages that take Map<Object, Object> inputs and emit String outputs, reading a
 * MapsToJsonStageConfiguration from the stage parameters and handing its clear-maps flag to each
 * new MapsToJsonStage.
 */
package com.appdynamics.analytics.agent.pipeline.xform.json;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class MapsToJsonStageFactory extends AbstractPipelineStageFactory<Map<Object, Object>, String, Object, MapsToJsonStageConfiguration> {

  public MapsToJsonStageFactory() {
  }

  @Override
  public PipelineStage<Map<Object, Object>, String> create(final PipelineStageParameters<String> parameters) {
    // The inherited extract call turns the generic parameters into this factory's configuration
    // type.
    MapsToJsonStageConfiguration configuration = extract(parameters);
    return new MapsToJsonStage(parameters, configuration.isClearMaps());
  }
}
