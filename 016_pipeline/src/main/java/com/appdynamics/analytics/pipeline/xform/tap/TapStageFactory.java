/*
 * Builds a TapStage that wraps each event in a MessagePack under the configured queue name, which
 * is read once from the configuration when the stage is created.
 */
package com.appdynamics.analytics.pipeline.xform.tap;

import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

public class TapStageFactory
    extends AbstractPipelineStageFactory<String, MessagePack<String, String>, Object, TapStageConfiguration>
{
    @Override
    public TapStage create(PipelineStageParameters<MessagePack<String, String>> parameters)
    {
        return new TapStage(parameters, extract(parameters).getQueueName());
    }
}
