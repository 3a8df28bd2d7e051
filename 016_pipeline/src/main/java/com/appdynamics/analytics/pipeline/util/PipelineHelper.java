/*
 * Static helpers for wiring pipelines. parameters bundles a pipeline id, the next stage and
 * optional raw stage configuration into SimplePipelineStageParameters, which
 * AbstractPipelineStageFactory.extract later reads. bind adds a URI-keyed entry to a Guice map of
 * PipelineStageFactory instances, and the factory base class uses it to register itself.
 */
package com.appdynamics.analytics.pipeline.util;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageFactory;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.google.inject.Binder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.MapBinder;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PipelineHelper {

  /**
   * The private constructor together with the abstract modifier keeps this class from being
   * instantiated or usefully subclassed.
   */
  private PipelineHelper() {
  }

  public static <STG_OUT> PipelineStageParameters<STG_OUT> parameters(Object pipelineId, PipelineStage<? super STG_OUT, ?> nextStage,
                                                                      @Nullable Object rawStageConfiguration) {
    return new SimplePipelineStageParameters<>(pipelineId, nextStage, rawStageConfiguration);
  }

  @Nonnull
  public static LinkedBindingBuilder<PipelineStageFactory> bind(Binder binder, String uri) {
    Objects.requireNonNull(uri, "Uri cannot be null");
    // Guice's MapBinder.newMapBinder gives back the same map binding for every call with the same
    // key and value types, so each factory module adds its entry to one shared map.
    final MapBinder<String, PipelineStageFactory> pipelineStageProviders = MapBinder
        .newMapBinder(binder, String.class, PipelineStageFactory.class);
    return pipelineStageProviders.addBinding(uri);

  }

}
