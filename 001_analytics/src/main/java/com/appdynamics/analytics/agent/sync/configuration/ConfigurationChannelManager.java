/*
 * Fetches this agent's log source configuration from the controller and applies it locally. Each
 * sync sends the current tags and health, plus the hash of the last configuration it applied. It
 * then applies the health threshold and disable flags from the reply. When the reply's hash is not
 * the no-change sentinel, it compares the returned sources with the map held in the shared
 * AgentConfigurationState and passes upserts and deletions to LogSources. The HTTP client is built
 * on first use and then reused, and every successful sync, changed or not, ends by posting a
 * ConfigurationSyncEvent on the default event bus.
 */
package com.appdynamics.analytics.agent.sync.configuration;

import com.appdynamics.analytics.agent.configurator.LogSourceConfigurationConverter;
import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.analytics.agent.source.LogSources;
import com.appdynamics.analytics.agent.sync.AgentConfigurationState;
import com.appdynamics.analytics.agent.sync.AgentHealth;
import com.appdynamics.analytics.agent.sync.AgentHealthManager;
import com.appdynamics.analytics.agent.sync.AgentTagManager;
import com.appdynamics.analytics.agent.sync.AgentTags;
import com.appdynamics.analytics.agent.sync.AnalyticsAgentSyncConfiguration;
import com.appdynamics.analytics.agent.sync.ChannelManager;
import com.appdynamics.analytics.agent.sync.ErrorMessageHelper;
import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.log.shared.agent.ConfigurationConstants;
import com.appdynamics.analytics.log.shared.dto.AgentConfigurationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentSourceConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.common.util.event.EventBuses;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Class for handling configuration sync.
 */
@Slf4j
public class ConfigurationChannelManager extends ChannelManager {

    /**
     * Receives the disable flags on every successful sync, and the converted upserts plus the ids
     * to delete when the configuration changed.
     */
    private final LogSources logSources;
    private final AnalyticsAgentSyncConfiguration configuration;
    /**
     * Stays null until getConfigurationClient builds it, which is why it is not final.
     */
    private AgentSourceConfigurationClient configurationClient;
    private final EventBuses eventBuses;

    /**
     * Hash of the last configuration applied, sent with every request; it starts as the no-change
     * sentinel and is replaced only after a changed configuration has been applied.
     */
    private long prevConfigHash;

    public ConfigurationChannelManager(AnalyticsAgentSyncConfiguration configuration,
                                       AgentTagManager agentTagManager,
                                       AgentHealthManager agentHealthManager,
                                       AgentConfigurationState agentConfigurationState,
                                       LogSources logSources,
                                       EventBuses eventBuses) {
        super(agentConfigurationState, agentTagManager, agentHealthManager, configuration.getCustomerName(),
                configuration.getAccessKey());

        this.logSources = logSources;

        this.configuration = configuration;
        this.configurationClient = null;
        this.eventBuses = eventBuses;
        this.prevConfigHash = ConfigurationConstants.CONFIG_NO_CHANGE_SENTINEL;
    }

    @VisibleForTesting
    protected AgentSourceConfigurationClient getConfigurationClient() {
        if (configurationClient == null) {
            // Scheme, host and port come from the controller URL; java.net.URI returns -1 from
            // getPort() when the URL has no explicit port.
            final URI syncUri = URI.create(configuration.getControllerUrl());

            // The pool is capped at one connection per route and in total, matching the single
            // request each sync makes.
            configurationClient = DefaultAgentConfigurationClient.builder(syncUri.getScheme(),
                    syncUri.getHost(),
                    syncUri.getPort())
                    .proxyConfig(configuration.getProxyHost(),
                            configuration.getProxyPort(),
                            configuration.getProxyUsername(),
                            configuration.getProxyPassword())
                    .trustStoreConfig(configuration.getTrustStorePath(), configuration.getTrustStorePassword())
                    .socketTimeoutMillis((int) configuration.getSocketTimeoutInterval().toMilliseconds())
                    .connectionTimeoutMillis((int) configuration.getConnectionTimeoutInterval().toMilliseconds())
                    .maxConnectionsPerRoute(1)
                    .maxTotalConnections(1)
                    .mapper(new ObjectMapper())
                    .build();
        }
        return configurationClient;
    }

    @Override
    public boolean sync() {
        // Returns true only after the fetch, the local updates and the event post all finish; any
        // exception is logged and gives false.
        try {
            final AgentConfigurationRequest configurationRequest = new AgentConfigurationRequest();
            AgentTags agentTags = getAgentTagManager().getCurrentAgentTags();
            configurationRequest.setAgentTags(agentTags.getTags());

            AgentHealth agentHealth = getAgentHealthManager().extractAgentHealth();
            configurationRequest.setAgentHealth(agentHealth);

            // Passing prevConfigHash lets the controller answer with the sentinel hash when
            // nothing changed since the last applied configuration.
            final AgentSourceConfiguration config = this.getConfigurationClient().getSourceConfigurations(
                getAuthAccount(), getAccessKey(), getAgentConfigurationState().getAgentId(),
                configurationRequest, prevConfigHash);

            // The threshold and disable flags are applied even when the source configuration is
            // unchanged, so they do not depend on the hash check below.
            getAgentHealthManager().setHealthErrorThreshold(config.getHealthErrorThreshold());

            logSources.updateDisableSources(config.isDisableAllLocalSources(), config.isDisableAllSources(),
                config.getPermanentDisabledConfigs());

            // A sentinel hash means no change, so neither the stored configuration map nor
            // prevConfigHash is touched.
            if (config.getLscConfigHash() == ConfigurationConstants.CONFIG_NO_CHANGE_SENTINEL) {
                /*
                 * No change between the current configuration and what was previously synced.
                 * We'll keep our current map and move on.
                 */
                log.debug("Synced the following agent configuration: [{}], unchanged from last sync, skipping.", config);
            } else {
                log.info("Received the following configuration from the controller. [{}]", config);
                // A null list is replaced with an empty one so the diff can iterate it; with an
                // empty list every currently known source ends up marked for deletion.
                if (config.getLogSourceConfigurationDTOs() == null) {
                    List<LogSourceConfigurationDTO> emptyList = new ArrayList<>();
                    config.setLogSourceConfigurationDTOs(emptyList);
                }
                applyChangedSourceConfigurations(config);
                // The hash is recorded only after applying succeeds; if applying throws, the old
                // hash is kept and the next request does not claim this configuration.
                prevConfigHash = config.getLscConfigHash();
            }
            // Posted after local state is updated, for both changed and unchanged results.
            this.eventBuses.postEvent(
                    "default-event-bus", new ConfigurationSyncEvent(config)
            );
            return true;
        } catch (RestException e) {
            ErrorMessageHelper.logFriendlyErrorMessage("configuration", e);
        } catch (ClientException e) {
            ErrorMessageHelper.logFriendlyErrorMessage("configuration", e);
        } catch (Exception e) {
            log.error("Analytics agent failed to sync log source configuration.", e);
        }
        return false;
    }

    /**
     * For Fine-Grained Configuration.
     *
     * @param config AgentSourceConfiguration received from Controller
     */
    private void applyChangedSourceConfigurations(AgentSourceConfiguration config) {
        // Map of the previously applied configuration, keyed by log source id.
        final Map<String, LogSourceConfigurationDTO> currentSources = getAgentConfigurationState().getConfigurationMap();

        List<LogSourceConfigurationDTO> upsertSources = new ArrayList<>();
        // Worked example: the known ids are {a, b, c} and the new list is [b, d]. This gives
        // deletions [a, c], d as an upsert, and b as an upsert only if its revision number went
        // up.
        List<String> deleteSourceIds = new ArrayList<>();

        // We assume all of the sources are to be deleted, until they come across from the controller
        deleteSourceIds.addAll(currentSources.keySet());

        for (LogSourceConfigurationDTO newSource: config.getLogSourceConfigurationDTOs()) {
            String sourceId = newSource.getLogSourceId();
            LogSourceConfigurationDTO matchingSource = currentSources.get(sourceId);
            if (matchingSource != null) {
                // Source exists already, update only if newer
                if (matchingSource.getRevisionNumber() < newSource.getRevisionNumber()) {
                    upsertSources.add(newSource);
                }
            } else {
                upsertSources.add(newSource);
            }
            // Remove from deleteSourceIds -- it will remain marked for deletion only if
            // it isn't coming over from the controller.
            deleteSourceIds.remove(sourceId);
        }

        // The stored map is replaced with the full new configuration, including sources skipped as
        // not newer, so the next diff compares against exactly what the controller last sent.
        getAgentConfigurationState().setConfigurationMap(config.toLogSourceConfigurationMap());

        // Only new or newer sources are converted; the deletions go through as raw ids.
        logSources.updateRemoteSources(convertSourceConfigurations(upsertSources), deleteSourceIds);
    }

    /**
     * Converts each DTO through LogSourceConfigurationConverter, copies the revision number across
     * and marks the result as remotely configured, keeping the input order.
     */
    private Collection<LogSourceConfiguration> convertSourceConfigurations(Collection<LogSourceConfigurationDTO> logSourceConfigurationDTOs) {
        final List<LogSourceConfiguration> logSourceConfigurations = new ArrayList<>(logSourceConfigurationDTOs.size());
        for (LogSourceConfigurationDTO logSourceConfigurationDTO : logSourceConfigurationDTOs) {
            final LogSourceConfiguration logSourceConfiguration = LogSourceConfigurationConverter
                    .getLogSourceConfigurationFromDTO(logSourceConfigurationDTO);
            logSourceConfiguration.setRevisionNumber(logSourceConfigurationDTO.getRevisionNumber());
            logSourceConfiguration.setRemoteConfigured(true);
            logSourceConfigurations.add(logSourceConfiguration);
        }
        return logSourceConfigurations;
    }
}
