package com.appdynamics.analytics.agent.sync.configuration;

import com.appdynamics.analytics.log.shared.dto.AgentConfigurationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentSourceConfiguration;

/**
 * Client interface for Analytics Agent Configuration APIs on the controller side.
 */
public interface AgentSourceConfigurationClient
{
    /**
     * Request agent configuration from the Controller. This request includes local agent tags and health
     * information.
     * @param accountName the proper authentication account name used for auth token
     * @param accessKey the global account access key used for authentication
     * @param agentId the ID of the agent being started
     * @param configurationRequest request that includes local agent health and tags
     * @param lscConfigHash the lscConfigHash that the client currently has
     * @return the configuration structure received from the controller
     */
    AgentSourceConfiguration getSourceConfigurations(String accountName, String accessKey, Long agentId,
                                                      AgentConfigurationRequest configurationRequest, Long lscConfigHash);

}
