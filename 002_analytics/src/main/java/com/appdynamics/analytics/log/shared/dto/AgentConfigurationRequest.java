/*
 * Jackson-bound request carrying an agent's tags and health; unknown JSON properties are ignored
 * rather than failing deserialization.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.agent.sync.AgentHealth;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentConfigurationRequest {
    private Map<String, String> agentTags;
    private AgentHealth agentHealth;
}
