/*
 * Gets the extracted-field patterns of a source type and turns them into a regex stage spliced
 * into a pipeline's stages. Callers fetch the patterns with getExtractedFieldPatterns and then
 * pass them to addExtractedFieldPatterns. Fetching goes through one controller client that is
 * built on first use under this object's lock and kept for later calls. When the configured
 * controller URL is the disabled-mode marker, no client is ever built.
 */
package com.appdynamics.analytics.agent.field;

import com.appdynamics.analytics.agent.sync.AnalyticsAgentSyncConfiguration;
import com.appdynamics.analytics.agent.sync.ChannelManager;
import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.log.shared.agent.ConfigurationConstants;
import com.appdynamics.analytics.log.shared.agent.configurator.PipelineStageConfigurationConverter;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.xform.grok.NonGrokPattern;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * The extracted fields of each source type, as plain regex patterns whose named groups are the fields, fetched
 * from the controller; and the stage that extracts them in a log source's pipeline. With the controller
 * disabled a source type has none.
 */
public class ExtractedFieldsManager {

    public static final String EXTRACTED_FIELDS_PATH = "/rest/analytics/agent/extractedFields";
    /**
     * The regex stage goes before the first of these that the pipeline holds, so extraction runs
     * before the fields are restricted and written as JSON.
     */
    private static final List<String> STAGES_AFTER_EXTRACTION = List.of(PipelineStageConfigurationConverter.FIELD_RESTRICTION_STAGE_URI,
            PipelineStageConfigurationConverter.MAP_TO_JSON_STAGE_URI, PipelineStageConfigurationConverter.TAP_STAGE_URI);

    private final AnalyticsAgentSyncConfiguration configuration;
    /**
     * Null until the first request; read and set only inside the synchronized getClient.
     */
    private ControllerClient client;

    public ExtractedFieldsManager(AnalyticsAgentSyncConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Asks the controller for the patterns of the source type; a failed request throws RestException or
     * ClientException.
     */
    public Set<NonGrokPattern> getExtractedFieldPatterns(String sourceType) {
        // The URL is matched without regard to case, and in this mode the controller is never
        // contacted.
        if (AnalyticsAgentSyncConfiguration.DISABLED_CONTROLLER_MODE_FAKE_URL.equalsIgnoreCase(configuration.getControllerUrl())) {
            return Collections.emptySet();
        }
        // The account name sent is built from the customer name, not taken as it is.
        return getClient().getExtractedFieldPatterns(ChannelManager.buildAuthAccountName(configuration.getCustomerName()),
                configuration.getAccessKey(), sourceType);
    }

    /**
     * Adds a regex stage of the patterns to the pipeline, before its closing stages (restriction, JSON and
     * tap); none when there are no patterns.
     */
    public void addExtractedFieldPatterns(PipelineConfiguration pipeline, Set<NonGrokPattern> patterns) {
        // Null and empty are treated alike: the pipeline is left unchanged.
        if (patterns == null || patterns.isEmpty()) {
            return;
        }
        List<Map<String, Object>> regexPatterns = new ArrayList<>();
        for (NonGrokPattern pattern : patterns) {
            // Each pattern becomes a map holding its regex and empty alias and valueTypes lists.
            // The entries follow the set's iteration order.
            regexPatterns.add(ImmutableMap.of(ConfigurationConstants.REGEX, pattern.getPattern(), "alias", List.of(), "valueTypes", List.of()));
        }
        // Works on a copy of the stages and sets the result back, so the pipeline's own list is
        // not changed in place.
        List<PipelineStageConfiguration> stages = new ArrayList<>(pipeline.getStages());
        int index = 0;
        // Stages [source, grok, restriction, json] stop the scan at index 2, so the regex stage
        // lands between grok and restriction. With none of the closing stages present, the index
        // reaches the size and the stage is appended at the end.
        while (index < stages.size() && !STAGES_AFTER_EXTRACTION.contains(stages.get(index).getUri())) {
            index++;
        }
        stages.add(index, new PipelineStageConfiguration(PipelineStageConfigurationConverter.REGEX_STAGE_URI,
                ImmutableMap.of(ConfigurationConstants.REGEX_PATTERNS, regexPatterns)));
        pipeline.setStages(stages);
    }

    /**
     * Built on first use, with the sync module's controller connection settings.
     */
    private synchronized ControllerClient getClient() {
        if (client == null) {
            // Scheme, host and port are taken from the URL; a URL without an explicit port gives
            // -1 from getPort.
            URI controllerUri = URI.create(configuration.getControllerUrl());
            client = AbstractAnalyticsClient.builder(ControllerClient.class, controllerUri.getScheme(), controllerUri.getHost(),
                    controllerUri.getPort())
                    .basePath("/")
                    .proxyConfig(configuration.getProxyHost(), configuration.getProxyPort(),
                            configuration.getProxyUsername(), configuration.getProxyPassword())
                    .trustStoreConfig(configuration.getTrustStorePath(), configuration.getTrustStorePassword())
                    .socketTimeoutMillis((int) configuration.getSocketTimeoutInterval().toMilliseconds())
                    .connectionTimeoutMillis((int) configuration.getConnectionTimeoutInterval().toMilliseconds())
                    .mapper(new ObjectMapper())
                    .build();
        }
        return client;
    }

    /**
     * The controller's extracted-fields endpoint.
     */
    public static class ControllerClient extends AbstractAnalyticsClient {

        public ControllerClient(ObjectMapper mapper, CloseableHttpClient httpClient, URI baseUri) {
            super(mapper, httpClient, baseUri);
        }

        /**
         * The reply is parsed as a list of patterns. The LinkedHashSet keeps the controller's
         * order and drops entries equal to an earlier one.
         */
        Set<NonGrokPattern> getExtractedFieldPatterns(String authAccount, String accessKey, String sourceType) {
            return new LinkedHashSet<>(getRequestFactory()
                    .get()
                    .appendPath(EXTRACTED_FIELDS_PATH)
                    .addQueryParam("sourceType", sourceType)
                    .addHeader("Authorization", buildStandardAuthHeader(authAccount, accessKey))
                    .expecting(200)
                    .execute(new TypeReference<List<NonGrokPattern>>() { }));
        }
    }
}
