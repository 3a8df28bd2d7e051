/*
 * Base type for a sync channel that keeps the shared agent state, tag and health managers and
 * credentials for subclasses, which read them through protected getters and implement sync(). The
 * constructor derives the account name from the customer name once, so all later reads see the
 * same value.
 */
package com.appdynamics.analytics.agent.sync;

import lombok.AccessLevel;
import lombok.Getter;

public abstract class ChannelManager {

    private static final String SINGULARITY_AGENT = "singularity-agent";

    @Getter(AccessLevel.PROTECTED) private final AgentConfigurationState agentConfigurationState;
    @Getter(AccessLevel.PROTECTED) private final AgentTagManager agentTagManager;
    @Getter(AccessLevel.PROTECTED) private final AgentHealthManager agentHealthManager;
    @Getter(AccessLevel.PROTECTED) private final String authAccount;
    @Getter(AccessLevel.PROTECTED) private final String accessKey;

    protected ChannelManager(final AgentConfigurationState agentConfigurationState,
                             final AgentTagManager agentTagManager,
                             final AgentHealthManager agentHealthManager,
                             final String customerName,
                             final String accessKey) {
        this.agentConfigurationState = agentConfigurationState;
        this.agentTagManager = agentTagManager;
        this.agentHealthManager = agentHealthManager;
        // The stored account is derived, not the raw customer name: for customer "customer1" it
        // becomes "singularity-agent@customer1".
        this.authAccount = buildAuthAccountName(customerName);
        this.accessKey = accessKey;
    }

    /**
     * Executes a round of synchronization.
     * @return true if synchronization was successful, false otherwise
     */
    public abstract boolean sync();

    /**
     * Static so the same account format can be built without an instance; a null customer name
     * yields "singularity-agent@null", because String.format prints null as text.
     */
    public static String buildAuthAccountName(final String customerName) {
        return String.format("%s@%s", SINGULARITY_AGENT, customerName);
    }

}
