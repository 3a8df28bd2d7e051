/*
 * Implements the API key store client over HTTP, building one request per operation against paths
 * under /v1/apiKey/{globalAccountName}. Update and delete add the key suffix as a further path
 * segment. Each request carries an Authorization header built from the account name and access
 * key, and names the single status it accepts: 201 for create and 200 for the rest. Only the
 * listing call parses its response body, turning it into ApiKeyInfo objects with the shared
 * ObjectMapper.
 */
package com.appdynamics.analytics.shared.rest.client.auth.apikey;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.HttpEntityEnclosingRequestBuilder;
import com.appdynamics.analytics.client.common.HttpRequestBuilder;
import com.appdynamics.analytics.client.common.exceptions.InternalServerRestException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;

public class DefaultApiKeyStoreClient extends DropwizardClient implements ApiKeyStoreClient {
    private static final String CURRENT_REST_VERSION = "v1";
    private static final String PATH_SEPARATOR = "/";
    /**
     * Evaluates to "/v1/apiKey"; the builder installs it as the base path, so every request path
     * below starts with it.
     */
    private static final String BASE_URI = PATH_SEPARATOR + CURRENT_REST_VERSION + PATH_SEPARATOR + "apiKey";

    public DefaultApiKeyStoreClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        super(mapper, client, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<DefaultApiKeyStoreClient> builder(
            String scheme,
            String hostName,
            int port) {
        // The shared analytics builder takes scheme, host and port from the caller, while the path
        // prefix is always BASE_URI.
        return AbstractAnalyticsClient.builder(DefaultApiKeyStoreClient.class, scheme, hostName, port).basePath(BASE_URI);
    }

    @Override
    public void addKey(String globalAccountName, String accessKey, ApiKeyInfo apiKeyInfo) throws RestException {
        // The ApiKeyInfo is sent as the body to the account path; only a 201 status is accepted
        // and no response body is read.
        getRequestFactory().post()
                .appendPath(globalAccountName)
                .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(globalAccountName, accessKey))
                .setRequestEntity(apiKeyInfo)
                .expecting(HttpStatus.SC_CREATED)
                .executeExpectingNoContent();
    }

    @Override
    public List<ApiKeyInfo> getApiKeyConfigurations(String globalAccountName, String accessKey) throws RestException {
        // The body is taken as a raw string so it can be deserialized below into a typed List.
        String response = getRequestFactory().get()
                .appendPath(globalAccountName)
                .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(globalAccountName, accessKey))
                .expecting(HttpStatus.SC_OK)
                .executeAndReturnRawResponseString();

        try {
            // Passing plain List.class would give Jackson no element type, so the collection type
            // names ApiKeyInfo explicitly.
            final List<ApiKeyInfo> apiKeyInfos = getMapper().readValue(response, getMapper().getTypeFactory().constructCollectionType(List.class, ApiKeyInfo.class));
            return apiKeyInfos;
        } catch (final IOException ex) {
            // A body that cannot be read as a list of ApiKeyInfo becomes an
            // InternalServerRestException naming the account, with the parse error as its cause.
            throw new InternalServerRestException("Error in de-serialization during retrieval of api keys for account [" + globalAccountName + "]", ex);
        }
    }

    /**
     * Update the 'description' for an ApiKey.
     * Sends a PATCH that carries only this one property.
     */
    @Override
    public void updateKeyDescription(String globalAccountName, String accessKey, String apiKeySuffix, String newDescription) throws RestException {
        // A one-entry map serializes to a body holding just this field, for example
        // {"description":"new text"}.
        final Map<String, Object> updates = new HashMap<>();
        updates.put("description", newDescription);

        getRequestFactory().patch()
                .appendPath(globalAccountName)
                .appendPath(apiKeySuffix)
                .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(globalAccountName, accessKey))
                .setRequestEntity(updates)
                .expecting(HttpStatus.SC_OK)
                .executeAndReturnRawResponseString();
        //TODO: Should we check response?
    }

    /**
     * Update the status of the ApiKey.
     * Sends a PATCH that carries only this one property.
     */
    @Override
    public void updateKeyStatus(String globalAccountName, String accessKey, String apiKeySuffix, boolean newStatus) throws RestException {
        // Same single-field body for the flag; for example, false becomes {"enabled":false}.
        final Map<String, Object> updates = new HashMap<>();
        updates.put("enabled", newStatus);

        getRequestFactory().patch()
                .appendPath(globalAccountName)
                .appendPath(apiKeySuffix)
                .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(globalAccountName, accessKey))
                .setRequestEntity(updates)
                .expecting(HttpStatus.SC_OK)
                .executeAndReturnRawResponseString();
        //TODO: Should we check response?
    }

    @Override
    public void deleteKey(String globalAccountName, String accessKey, String apiKeySuffix) throws RestException {
        // DELETE on the account-and-suffix path; only a 200 status is accepted, and the response
        // string is discarded.
        getRequestFactory().delete()
                .appendPath(globalAccountName)
                .appendPath(apiKeySuffix)
                .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(globalAccountName, accessKey))
                .expecting(HttpStatus.SC_OK)
                .executeAndReturnRawResponseString();
    }

}
