package com.appdynamics.analytics.agent.sync;

import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AgentConfigurationState {

    // The agent ID identifies the agent and varies with every agent registration.
    // This value should be set MIN_VALUE until we have successfully registered the agent.
    private Long agentId;
    private boolean enabled;
    private Map<String, LogSourceConfigurationDTO> configurationMap;

    public AgentConfigurationState() {
        this.agentId = Long.MIN_VALUE;
        this.enabled = false;
        // Starts empty rather than null, so callers can read from it before any configuration
        // arrives.
        this.configurationMap = new HashMap<>();
    }
}
