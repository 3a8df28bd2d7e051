/*
 * Base class for pipeline stage factories that are also configuration modules. When configured,
 * each factory registers itself under its own URI in a string-keyed map of stage factories. Later,
 * extract turns the raw configuration carried in stage parameters into the typed stage
 * configuration STG_CFG.
 */
package com.appdynamics.analytics.pipeline.util;

import com.appdynamics.analytics.pipeline.api.PipelineStageFactory;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.util.configuration.CommonReader;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.google.common.reflect.TypeToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPipelineStageFactory<IN, OUT, FACT_CFG, STG_CFG>  extends Module<FACT_CFG> implements PipelineStageFactory<IN, OUT> {

  private static final Logger log = LoggerFactory.getLogger(AbstractPipelineStageFactory.class);

  /**
   * The anonymous subclass with getClass() resolves STG_CFG against the concrete factory's type
   * arguments, so CommonReader gets a real target type rather than an unresolved variable.
   */
  private final TypeToken<STG_CFG> stageConfigurationType = new TypeToken<STG_CFG>(getClass()) {};

  public final TypeToken<STG_CFG> getStageConfigurationType() {
    return stageConfigurationType;
  }

  @Override
  public void configure() {
    super.configure();
    // Registration runs after the parent module's own configure, with the URI as the map key.
    PipelineHelper.bind(binder(), getUri()).toInstance(this);
  }

  /**
   * Only SimplePipelineStageParameters carry raw configuration. Any other parameters
   * implementation ends in a ConfigurationException rather than a null result.
   */
  protected final STG_CFG extract(PipelineStageParameters<OUT> stageParameters) {
    if (stageParameters instanceof SimplePipelineStageParameters) {
      Object o = ((SimplePipelineStageParameters) stageParameters).getRawStageConfiguration();
      return CommonReader.readFrom(stageConfigurationType, o);
    }
    throw new ConfigurationException("Pipeline stage configuration could not be extracted");
  }

}
