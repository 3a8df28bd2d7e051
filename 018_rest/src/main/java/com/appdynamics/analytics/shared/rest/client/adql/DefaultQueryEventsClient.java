/*
 * Runs ADQL event queries, exports and deletes as blocking HTTP calls through an Apache
 * CloseableHttpClient rooted at "/events/query". Every method builds its request from the
 * inherited request factory with an authorization header made from the account name and access
 * key. It then executes the request and turns the raw response into a result: an iterable of JSON
 * objects, a CSV String, or an AsyncJobResponse. delete expects the server to accept the work with
 * 202, and deleteStatus reads the state of a job by its GUID under "_deleteStatus".
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.GenericHttpRequestBuilder;
import com.appdynamics.analytics.client.common.RestClientUtils;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.addl.DefaultSchemaManagementClient;
import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;
import com.appdynamics.analytics.shared.rest.client.utils.StreamingJsonObjectParser;
import com.appdynamics.analytics.shared.rest.dto.asyncjob.AsyncJobResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

public class DefaultQueryEventsClient extends DropwizardClient implements QueryEventsClient
{

    public DefaultQueryEventsClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri)
    {
        super(mapper, client, baseUri);
    }

    /**
     * The builder applies this base path; the methods below append "export", "_delete" and
     * "_deleteStatus" to it.
     */
    private static final String BASE_PATH = "/events/query";

    /**
     * Returns a generic analytics client builder for this class, preset with BASE_PATH.
     */
    public static AbstractAnalyticsClient.Builder<DefaultQueryEventsClient> builder(String scheme, String hostName , int port)
    {
        return AbstractAnalyticsClient.builder(DefaultQueryEventsClient.class, scheme, hostName, port)
                    .basePath(BASE_PATH);
    }

    @Override
    public ResponseObjectIterable<String> streamedQueryEvents(String accountName, String accessKey, String queryString,
                                                              String startTime, String endTime, boolean attemptChunking,
                                                              String mode, String scrollId, String size, String offset,
                                                              String limitResults, String others)
            throws RestException, IOException
    {
        // Unlike the export and delete calls, the query body is set without the extra flag. Both
        // content headers use the shared analytics API content type, and attemptChunking is sent
        // as "true" or "false".
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .addQueryParam(AdqlConstants.START, startTime)
                .addQueryParam(AdqlConstants.END, endTime)
                .addQueryParam(AdqlConstants.CHUNK, String.valueOf(attemptChunking))
                .addQueryParam(AdqlConstants.MODE, mode)
                .addQueryParam(AdqlConstants.SCROLLID, scrollId)
                .addQueryParam(AdqlConstants.SIZE, size)
                .addQueryParam(AdqlConstants.OFFSET, offset)
                .addQueryParam(AdqlConstants.LIMIT, limitResults)
                .addQueryParam(AdqlConstants.OTHERS, others)
                .setRequestEntity(queryString)
                .setHeader("Accept", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .setHeader("Content-type", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .expecting(200);

        // The response is neither closed nor read here; its entity stream is handed to the parser,
        // and the returned iterable takes over the open stream.
        CloseableHttpResponse response = httpRequestBuilder.executeAndReturnRawResponse();
        InputStream inputStream = response.getEntity().getContent();
        StreamingJsonObjectParser streamingJsonParser = new StreamingJsonObjectParser(inputStream);

        return new ResponseObjectIterable<>(streamingJsonParser);
    }

    @Override
    public String exportEventsQuery(String accountName, String accessKey, String queryString,
                                    String startTime, String endTime, String limitResults, String timeZoneId)
    {
        // Requests CSV from the "export" sub-path while declaring the body with the analytics API
        // content type.
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath("export")
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .addQueryParam(AdqlConstants.START, startTime)
                .addQueryParam(AdqlConstants.END, endTime)
                .addQueryParam(AdqlConstants.LIMIT, limitResults)
                .addQueryParam(AdqlConstants.TIMEZONE_ID, timeZoneId)
                .setRequestEntity(queryString, true)
                .setHeader("Accept", "application/vnd.appd.events+csv;v=1")
                .setHeader("Content-type", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .expecting(200);

        CloseableHttpResponse response = httpRequestBuilder.executeAndReturnRawResponse();

        // consumeResponseAs is given 200 as the expected status and converts the body with the
        // builder's mapper into a String holding the CSV text.
        return RestClientUtils.consumeResponseAs(response, 200, httpRequestBuilder.getMapper(), String.class);
    }


    @Override
    public AsyncJobResponse delete(String accountName, String accessKey, String startTime, String endTime,
                                               String queryString)
    {
        // Deletion is a POST to "_delete" with the time range as query parameters and the ADQL
        // query that selects the events as the body; the server is expected to answer 202
        // Accepted.
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath("_delete")
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .addQueryParam(AdqlConstants.START, startTime)
                .addQueryParam(AdqlConstants.END, endTime)
                .setRequestEntity(queryString, true)
                .setHeader("Accept", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .setHeader("Content-type", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .expecting(202);

        CloseableHttpResponse response = httpRequestBuilder.executeAndReturnRawResponse();
        // The 202 response body is mapped to an AsyncJobResponse for the caller.
        return RestClientUtils.consumeResponseAs(response, 202, httpRequestBuilder.getMapper(), AsyncJobResponse.class);
    }

    @Override
    public AsyncJobResponse deleteStatus(String accountName, String accessKey, String jobGuid)
    {
        // A GET with the job GUID as its own path segment, giving
        // "/events/query/_deleteStatus/{jobGuid}"; no body is sent, even though Content-type is
        // set.
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath("_deleteStatus")
                .appendPath(jobGuid)
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .setHeader("Content-type", DefaultSchemaManagementClient.getAnalyticsApiContentType())
                .expecting(200);

        CloseableHttpResponse response = httpRequestBuilder.executeAndReturnRawResponse();
        // Here the expected status is 200, not the 202 that delete expects.
        return RestClientUtils.consumeResponseAs(response, 200, httpRequestBuilder.getMapper(), AsyncJobResponse.class);
    }
}
