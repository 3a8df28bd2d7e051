package com.appdynamics.analytics.agent.sync;

/**
 * The states of the channel to the controller: the agent registers first, then syncs its configuration.
 */
public enum ChannelState {
    REGISTRATION,
    CONFIGURATION
}
