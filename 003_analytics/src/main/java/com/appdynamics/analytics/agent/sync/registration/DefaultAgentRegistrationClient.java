/*
 * Sends an agent registration request to a controller over HTTP and turns the JSON reply into an
 * AgentRegistrationResponse. The static builder sets the base path to "/", and register appends
 * the registration path to it. register posts the request with an authorization header built from
 * the account and access key. It reads the raw body as a string and maps it through the inherited
 * mapper. Any exception raised inside register leaves it unchecked, so callers never handle
 * checked exceptions.
 */
package com.appdynamics.analytics.agent.sync.registration;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;

import java.net.URI;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAgentRegistrationClient extends AbstractAnalyticsClient implements AgentRegistrationClient
{
    private static final Logger log = LoggerFactory.getLogger(DefaultAgentRegistrationClient.class);

    /**
     * Appended to the request path on every register call, after the "/" base path that builder
     * sets.
     */
    public static final String REGISTRATION_PATH = "/rest/analytics/agent/register";

    public DefaultAgentRegistrationClient(final ObjectMapper mapper, final CloseableHttpClient client, final URI baseUri)
    {
        super(mapper, client, baseUri);
    }

    /**
     * Starts from the shared builder keyed on this class and fixes the base path to "/", so
     * callers add only connection settings such as proxy, trust store and timeouts before build.
     */
    public static AbstractAnalyticsClient.Builder<DefaultAgentRegistrationClient> builder(final String schema, final String hostName, final int port)
    {
        return AbstractAnalyticsClient
            .builder(DefaultAgentRegistrationClient.class, schema, hostName, port)
            .basePath("/");
    }

    @Override
    public AgentRegistrationResponse register(final String authAccount, final String accessKey, final AgentRegistrationRequest registrationRequest)
    {
        try {
            // POST the registration request to the registration path
            final String response =
                getRequestFactory().post()
                    .appendPath(REGISTRATION_PATH)
                    .addHeader("Authorization", buildStandardAuthHeader(authAccount, accessKey))
                    .setRequestEntity(registrationRequest, true)
                    .expecting(200)
                    .executeAndReturnRawResponseString();

            // return the response object
            return (AgentRegistrationResponse) getMapper().readValue(response, AgentRegistrationResponse.class);
        } catch (final Exception e) {
            // Guava's propagate rethrows RuntimeExceptions and Errors unchanged and wraps checked
            // exceptions, such as an IOException from readValue, in a RuntimeException.
            throw Throwables.propagate(e);
        }
    }
}
