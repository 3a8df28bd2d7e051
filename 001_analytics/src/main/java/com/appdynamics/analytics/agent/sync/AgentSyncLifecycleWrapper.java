package com.appdynamics.analytics.agent.sync;

import com.google.common.base.Optional;

import lombok.Getter;

/**
 * Holds the sync lifecycle manager, or nothing when syncing with the controller is disabled.
 */
public class AgentSyncLifecycleWrapper {

    @Getter
    private final Optional<AgentSyncLifecycleManager> manager;

    public AgentSyncLifecycleWrapper(Optional<AgentSyncLifecycleManager> manager) {
        this.manager = manager;
    }
}
