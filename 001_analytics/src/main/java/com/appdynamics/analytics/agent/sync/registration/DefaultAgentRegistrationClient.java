/*
 * HTTP client that registers the agent with the controller. It POSTs the registration request to a
 * fixed path, with an Authorization header built from the account and access key, and parses the
 * JSON reply into an AgentRegistrationResponse holding the assigned agent id. The builder presets
 * only the base path; RegistrationChannelManager supplies proxy, trust store, timeouts and
 * connection limits.
 */
package com.appdynamics.analytics.agent.sync.registration;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;

import java.net.URI;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
public class DefaultAgentRegistrationClient extends AbstractAnalyticsClient implements AgentRegistrationClient {
    /**
     * Unlike the configuration path, this one carries no agent id, because the id is what
     * registration returns.
     */
    public final static String REGISTRATION_PATH = "/rest/analytics/agent/register";

    public DefaultAgentRegistrationClient(final ObjectMapper mapper, final CloseableHttpClient httpClient, final URI baseUri) {
        super(mapper, httpClient, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<DefaultAgentRegistrationClient> builder(final String schema, final String hostName, final int port) {

        return AbstractAnalyticsClient.builder(DefaultAgentRegistrationClient.class, schema, hostName, port)
                .basePath("/");
    }

    /**
     * Register the agent and return the registration response holding its agent ID.
     */
    @Override
    public AgentRegistrationResponse register(final String authAccount, final String accessKey,
                                              final AgentRegistrationRequest registrationRequest) {
        try {
            final String response = getRequestFactory()
                    .post()
                    .appendPath(REGISTRATION_PATH)
                    .addHeader("Authorization", buildStandardAuthHeader(authAccount, accessKey))
                    .setRequestEntity(registrationRequest, true)
                    .expecting(200)
                    .executeAndReturnRawResponseString();

            // Parsing uses the mapper given to the builder.
            return getMapper().readValue(response, AgentRegistrationResponse.class);
        } catch (final Exception e) {
            // Runtime exceptions pass through unchanged and checked ones are wrapped, so the
            // caller's catch blocks see the original runtime types.
            throw Throwables.propagate(e);
        }
    }
}
