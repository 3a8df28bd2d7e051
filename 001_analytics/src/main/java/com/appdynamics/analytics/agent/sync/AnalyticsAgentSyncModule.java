/*
 * Wires the agent's sync with its controller into Guice, all as singletons. One
 * AgentConfigurationState, one tag manager and one health manager are each passed to both the
 * registration and the configuration channel managers, so the two channels share that state. The
 * lifecycle manager is then built from both channels and registered with the lifecycle injector,
 * unless the controller URL is the disabled marker. In that case the wrapper is empty and nothing
 * runs. Guice settles the construction order from the provider parameters.
 */
package com.appdynamics.analytics.agent.sync;

import com.appdynamics.analytics.agent.field.ExtractedFieldsManager;
import com.appdynamics.analytics.agent.source.LogSources;
import com.appdynamics.analytics.agent.sync.configuration.ConfigurationChannelManager;
import com.appdynamics.analytics.agent.sync.registration.RegistrationChannelManager;
import com.appdynamics.common.framework.AppInfo;
import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.util.event.EventBuses;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.lifecycle.LifecycleInjector;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class AnalyticsAgentSyncModule extends Module<AnalyticsAgentSyncConfiguration> {

    /**
     * Provides the shared agent configuration state.
     */
    @Provides
    @Singleton
    AgentConfigurationState makeAnalyticsSyncState() {
        return new AgentConfigurationState();
    }

    @Provides
    @Singleton
    AgentTagManager getAgentTagManager() {
        // Tags come from one "key=value,key=value" string; for example "env=prod,tier=web" yields
        // {env=prod, tier=web}.
        return new AgentTagManager(parseTags(getConfiguration().getAgentTags()));
    }

    /**
     * The source types' extracted fields come from the same controller.
     */
    @Provides
    @Singleton
    ExtractedFieldsManager makeExtractedFieldsManager() {
        return new ExtractedFieldsManager(getConfiguration());
    }

    @Provides
    @Singleton
    AgentHealthManager makeAgentHealthManager(ConsolidatedHealthCheck healthCheck) {
        AnalyticsAgentSyncConfiguration configuration = getConfiguration();
        // The three check names are not validated in the configuration, so any of them may be null
        // when left unset.
        return new AgentHealthManager(configuration.getBizTxnsHealthCheckName(), configuration.getLogsHealthCheckName(),
                configuration.getEventServiceConnectionCheckName(), healthCheck);
    }

    @Provides
    @Singleton
    RegistrationChannelManager makeRegistrationSyncManager(AgentConfigurationState syncStateManager, AgentTagManager agentTagManager,
                                                           AgentHealthManager agentHealthManager, AppInfo appInfo) {

        // Gets the same state, tag and health singletons as the configuration channel below, so
        // registration and configuration sync act on one shared view of the agent.
        return new RegistrationChannelManager(getConfiguration(), agentTagManager, agentHealthManager, syncStateManager, appInfo);
    }

    /**
     * Creates the ConfigSyncManager for syncing the agent config information to the controller and
     * processing the response
     */
    @Provides
    @Singleton
    ConfigurationChannelManager makeConfigurationSyncManager(AgentConfigurationState syncStateManager, AgentTagManager agentTagManager,
                                                             AgentHealthManager agentHealthManager, LogSources logSources, EventBuses eventBuses) {

        return new ConfigurationChannelManager(getConfiguration(), agentTagManager, agentHealthManager, syncStateManager, logSources, eventBuses);
    }

    /**
     * Creates the sync lifecycle manager from the registration and configuration managers, injects it into the
     * lifecycle and wraps it; the wrapper is empty when the controller url marks the module as disabled.
     */
    @Provides
    @Singleton
    AgentSyncLifecycleWrapper makeAnalyticsAgentSync(RegistrationChannelManager registrationSyncManager, ConfigurationChannelManager configurationSyncManager,
                                                     EventBuses eventBuses, LifecycleInjector lifecycleInjector, ConsolidatedHealthCheck healthCheck) {
        //Check if the controllerUrl is set to not construct LifecycleManager
        String controllerUrl = this.getConfiguration().getControllerUrl();

        Optional<AgentSyncLifecycleManager> optionalManager;

        // equalsIgnoreCase returns false for a null URL, so only an exact marker match, in any
        // case, disables sync.
        if (AnalyticsAgentSyncConfiguration.DISABLED_CONTROLLER_MODE_FAKE_URL.equalsIgnoreCase(controllerUrl)) {
            log.info("[{}] module has been disabled", AgentSyncLifecycleManager.class.getSimpleName());
            optionalManager = Optional.absent();
        } else {
            AgentSyncLifecycleManager syncLifecycleManager = new AgentSyncLifecycleManager(getConfiguration(),
                    registrationSyncManager, configurationSyncManager, eventBuses, healthCheck);
            // The instance returned by the injector is kept and wrapped, not the one built above.
            syncLifecycleManager = (AgentSyncLifecycleManager) lifecycleInjector.inject(syncLifecycleManager);
            optionalManager = Optional.of(syncLifecycleManager);
        }

        // The wrapper is always provided, so dependents can ask for it whether sync is enabled or
        // not and check isPresent themselves.
        return new AgentSyncLifecycleWrapper(optionalManager);
    }

    @Inject
    void selfStart(AgentSyncLifecycleWrapper agentSyncLifecycleWrapper) {
        // Asking for the wrapper as a parameter makes Guice build it, and the chain of managers
        // behind it, when this method is injected; the method only logs when a manager exists.
        if (agentSyncLifecycleWrapper.getManager().isPresent()) {
            log.info("Started");
        }
    }

    private Map<String, String> parseTags(String tagValueList) {
        if (StringUtils.isNotBlank(tagValueList)) {
            // Guava's map splitter does not trim spaces, so " tier=web" keeps a leading space in
            // its key. It throws IllegalArgumentException on an entry without '=' or a repeated
            // key. Its result is unmodifiable, hence the copy into a HashMap.
            return new HashMap<String, String>(Splitter.on(',').withKeyValueSeparator('=').split(tagValueList));
        }
        // A null or blank tag string gives an empty, modifiable map.
        return new HashMap<>();
    }
}
