package com.appdynamics.analytics.agent.sync.registration;

import com.appdynamics.analytics.log.shared.dto.AgentRegistrationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationResponse;

/**
 * Client that registers the agent with the controller.
 */
public interface AgentRegistrationClient
{
    /**
     * Sends the request authenticated by orgId and authKey and returns the parsed controller
     * response.
     */
    AgentRegistrationResponse register(String orgId, String authKey, AgentRegistrationRequest registrationRequest);
}
