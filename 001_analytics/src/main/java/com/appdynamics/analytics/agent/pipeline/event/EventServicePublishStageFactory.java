/*
 * Builds pipeline stages that publish string message packs to the event service. After injection,
 * start creates one metered health check, keyed by this factory's URI, and registers it with the
 * consolidated health check. create then hands that same check to every stage it builds, so start
 * must run before create. Otherwise the field is still null when it is passed in.
 */
package com.appdynamics.analytics.agent.pipeline.event;

import com.appdynamics.analytics.agent.sync.HealthCheckHelper;
import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.health.MeteredHealthCheck;
import com.google.inject.Inject;

import io.dropwizard.setup.Environment;

import javax.annotation.PostConstruct;

public class EventServicePublishStageFactory extends AbstractPipelineStageFactory<MessagePack<String, String>, MessagePack<String, String>, EventServicePublishStageFactoryConfig, Object>
{
    @Inject
    private volatile Environment environment;
    @Inject
    private volatile AgentEventServiceClientModule.EventServiceClientFactory clientFactory;
    @Inject
    private volatile ConsolidatedHealthCheck healthCheck;
    private volatile MeteredHealthCheck meteredHealthCheck;

    @PostConstruct
    void start()
    {
        // Health is judged on error rate alone through HealthCheckHelper, and the success rate is
        // ignored.
        meteredHealthCheck = new MeteredHealthCheck(getUri(), environment,
                (successRate, errorRate) -> HealthCheckHelper.isHealthy(errorRate)
        );
        this.healthCheck.register(meteredHealthCheck);
    }

    @Override
    public PipelineStage<MessagePack<String, String>, MessagePack<String, String>> create(PipelineStageParameters<MessagePack<String, String>> parameters)
    {
        final EventServicePublishStageFactoryConfig configuration = getConfiguration();
        // Each stage gets a client from createEventServiceClient, plus the factory's account name
        // and access key.
        return new EventServicePublishStage(parameters, configuration, meteredHealthCheck,
                clientFactory.createEventServiceClient(),
                clientFactory.getAccountName(),
                clientFactory.getAccessKey());
    }
}
