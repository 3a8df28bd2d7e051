/*
 * Immutable event carrying the configuration returned by a successful sync;
 * ConfigurationChannelManager posts it on the default event bus.
 */
package com.appdynamics.analytics.agent.sync.configuration;

import com.appdynamics.analytics.log.shared.dto.AgentSourceConfiguration;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties({"agentConfiguration"})}))
public class ConfigurationSyncEvent {

    @Getter
    private final AgentSourceConfiguration agentConfiguration;
}
