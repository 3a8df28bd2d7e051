/*
 * HTTP client that POSTs the agent's configuration request to the controller and parses the JSON
 * reply into an AgentSourceConfiguration. The static builder presets only the base path and the
 * cookie spec; ConfigurationChannelManager adds proxy, trust store, timeouts, pool limits and
 * mapper before building. getSourceConfigurations turns every failure into an unchecked exception
 * for its caller to log.
 */
package com.appdynamics.analytics.agent.sync.configuration;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.log.shared.dto.AgentConfigurationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentSourceConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;

import java.net.URI;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
public class DefaultAgentConfigurationClient extends AbstractAnalyticsClient implements AgentSourceConfigurationClient {
    /**
     * The %d is replaced with the agent id, so agent id 42 gives
     * "/rest/analytics/agent/42/config"; a null id formats as "null".
     */
    public final static String CONFIGURATION_PATH = "/rest/analytics/agent/%d/config";

    public DefaultAgentConfigurationClient(final ObjectMapper mapper, final CloseableHttpClient httpClient, final URI baseUri) {
        super(mapper, httpClient, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<DefaultAgentConfigurationClient> builder(final String schema,
                                                                                           final String hostName,
                                                                                           final int port) {
        // Sets the standard cookie spec; the registration client's builder sets no cookie spec.
        return AbstractAnalyticsClient.builder(DefaultAgentConfigurationClient.class, schema, hostName, port)
                .basePath("/")
                .cookieSpec(CookieSpecs.STANDARD);
    }

    /**
     * Get config from the controller. If we fail we must throw an exception so the caller will log the failure.
     */
    @Override
    public AgentSourceConfiguration getSourceConfigurations(final String accountName,
                                                            final String accessKey,
                                                            final Long agentId,
                                                            final AgentConfigurationRequest configurationRequest,
                                                            final Long prevConfigHash) {
        try {
            // A null hash is sent as an empty value, so the prevConfigHash query parameter is
            // present on every request.
            String prevConfigHashString = "";
            if (prevConfigHash != null){
                prevConfigHashString = prevConfigHash.toString();
            }

            final String response =   getRequestFactory()
                    .post()
                    .appendPath(String.format(CONFIGURATION_PATH, agentId))
                    .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                    .addQueryParam("prevConfigHash", prevConfigHashString)
                    .setRequestEntity(configurationRequest)
                    .expecting(200)
                    .executeAndReturnRawResponseString();

            // The raw body is deserialized with this client's mapper, which is the one passed to
            // the builder.
            return getMapper().readValue(response, AgentSourceConfiguration.class);
        } catch (final Exception e) {
            // Throwables.propagate rethrows runtime exceptions and errors unchanged and wraps
            // checked exceptions in a RuntimeException.
            throw Throwables.propagate(e);
        }
    }
}
