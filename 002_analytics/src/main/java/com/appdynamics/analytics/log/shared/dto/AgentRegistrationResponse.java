package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The controller's answer to a registration: the id it gives the agent, and whether the agent is enabled.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentRegistrationResponse {
    private Long agentId;
    private boolean enabled;
}
