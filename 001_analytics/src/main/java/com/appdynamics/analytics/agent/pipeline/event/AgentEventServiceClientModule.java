package com.appdynamics.analytics.agent.pipeline.event;

import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.appdynamics.common.framework.util.Module;

import java.net.URI;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * The events service that the agent publishes to: its URL and the account and access key the events go
 * under. Binds the factory of the clients that the publishing stages use.
 */
public class AgentEventServiceClientModule extends Module<AgentEventServiceClientModule.Configuration> {

    @Override
    public void configure() {
        super.configure();
        bind(EventServiceClientFactory.class).toInstance(new EventServiceClientFactory(getConfiguration()));
    }

    @Data
    public static class Configuration {

        @NotBlank
        private String url;
        @NotBlank
        private String accountName;
        @NotBlank
        private String accessKey;
    }

    public static class EventServiceClientFactory {

        private final Configuration configuration;

        public EventServiceClientFactory(Configuration configuration) {
            this.configuration = configuration;
        }

        public EventServiceClient createEventServiceClient() {
            return NioAnalyticsClient.builder(URI.create(configuration.getUrl())).build();
        }

        public String getAccountName() {
            return configuration.getAccountName();
        }

        public String getAccessKey() {
            return configuration.getAccessKey();
        }
    }
}
