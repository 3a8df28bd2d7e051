/*
 * Jackson-bound registration payload describing an agent's name, host, runtime, version numbers,
 * install directory, tags and health.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.agent.sync.AgentHealth;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentRegistrationRequest {
    String name;
    String hostName;
    String agentRuntime;
    private int majorVersion;
    private int minorVersion;
    private int pointRelease;
    private int agentPointRelease;
    private String installDir;
    private Map<String, String> agentTags;
    private AgentHealth agentHealth;

}
