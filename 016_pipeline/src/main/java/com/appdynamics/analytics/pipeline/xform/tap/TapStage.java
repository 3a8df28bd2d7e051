package com.appdynamics.analytics.pipeline.xform.tap;

import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;

/**
 * Hands each event (its JSON) with its event type to the publishing side, the stage after it.
 */
public class TapStage extends AbstractPipelineStage<String, MessagePack<String, String>> {

    private final String queueName;

    public TapStage(PipelineStageParameters<MessagePack<String, String>> parameters, String queueName) {
        super(parameters);
        this.queueName = queueName;
    }

    @Override
    public void process(String input) {
        invokeNext(new MessagePack<>(queueName, input));
    }
}
