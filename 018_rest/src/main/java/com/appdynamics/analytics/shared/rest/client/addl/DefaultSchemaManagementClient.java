/*
 * Sends schema create, read, list, update and delete calls to an events schema REST endpoint whose
 * base path the builder sets. Each method takes a request from the inherited request factory,
 * appends the schema name where one is given, and adds an Authorization header built from the
 * account name and access key. It sets both Accept and Content-type to one vendor media type,
 * names the status it expects and executes. Read, list and update return the raw response body,
 * while create and delete discard it.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.HttpEntityEnclosingRequestBuilder;
import com.appdynamics.analytics.client.common.HttpRequestBuilder;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.SyncResponse;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.apache.http.impl.client.CloseableHttpClient;

public class DefaultSchemaManagementClient extends DropwizardClient implements SchemaManagementClient {

    /**
     * Versioned vendor media type, sent as both Accept and Content-type on every request this
     * class makes.
     */
    private static String analyticsApiContentType = "application/vnd.appd.events+json;v=2";
    private static final String BASE_URI = "/events/schema";

    public DefaultSchemaManagementClient(ObjectMapper mapper,
                                         CloseableHttpClient client,
                                         URI baseUri) {
        super(mapper, client, baseUri);
    }

    /**
     * Returns a builder rather than an instance; basePath puts every request under /events/schema,
     * and methods then append the schema name after it.
     */
    public static AbstractAnalyticsClient.Builder<DefaultSchemaManagementClient> builder(String scheme,
                                                                                           String hostName,
                                                                                           int port) {
        return AbstractAnalyticsClient
                .builder(DefaultSchemaManagementClient.class, scheme, hostName, port)
                .basePath(BASE_URI);
    }

    @Override
    public Response<Void> createEventSchema(String accountName, String accessKey, String schemaName, String eventSchemaJson)
            throws RestException {
        // POST carrying the schema JSON as its body, with 201 as the expected status; the body
        // read back is ignored.
        getRequestFactory().post()
                .appendPath(schemaName)
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(eventSchemaJson)
                .setHeader("Accept", getAnalyticsApiContentType())
                .setHeader("Content-type", getAnalyticsApiContentType())
                .expecting(201)
                .executeAndReturnRawResponseString();
        // The response carries null because nothing from the server reply is passed back to the
        // caller.
        return new SyncResponse<>(null);
    }

    @Override
    public String getEventSchema(String accountName, String accessKey, String schemaName)
            throws RestException {
        // GET on the base path plus schema name, expecting 200, handing back the body as an
        // unparsed string.
        return getRequestFactory().get()
                .appendPath(schemaName)
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", getAnalyticsApiContentType())
                .setHeader("Content-type", getAnalyticsApiContentType())
                .expecting(200)
                .executeAndReturnRawResponseString();
    }

    @Override
    public String getEventSchemaNames(String accountName, String accessKey)
            throws RestException {
        // No path segment is appended, so the GET hits the base schema path itself and returns the
        // listing as a raw string.
        return getRequestFactory().get()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", getAnalyticsApiContentType())
                .setHeader("Content-type", getAnalyticsApiContentType())
                .expecting(200)
                .executeAndReturnRawResponseString();
    }

    @Override
    public String updateEventSchema(String accountName, String accessKey, String schemaName, String changeJson)
            throws RestException {
        // PATCH that sends the change document to the named schema and returns the server's reply
        // body unparsed.
        return getRequestFactory().patch()
                .appendPath(schemaName)
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(changeJson)
                .setHeader("Accept", getAnalyticsApiContentType())
                .setHeader("Content-type", getAnalyticsApiContentType())
                .expecting(200)
                .executeAndReturnRawResponseString();
    }


    @Override
    public Response<Void> deleteEventSchema(String accountName, String accessKey, String schemaName) throws RestException {
        // DELETE on the named schema expecting 200; as in createEventSchema, the body is dropped
        // and a null-carrying response is returned.
        getRequestFactory().delete()
                .appendPath(schemaName)
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", getAnalyticsApiContentType())
                .setHeader("Content-type", getAnalyticsApiContentType())
                .expecting(200)
                .executeAndReturnRawResponseString();
        return new SyncResponse<>(null);
    }

    public static String getAnalyticsApiContentType() {
        return analyticsApiContentType;
    }
}
