/*
 * Sends ADQL event queries asynchronously as HTTP POSTs to an "/events/query" base URI and returns
 * futures instead of blocking. Callers get an instance only through Builder, whose buildInternal
 * appends that path to the scheme, host and port it was given. Each operation builds its request
 * the same way: an authorization header from the account name and access key, the query text as
 * the body, time range and paging values as query parameters, and 200 as the expected status.
 * queryEvents2 yields the body as a String, streamingObjectQuery hands the response to a handler
 * typed by classType, and exportEventsQuery2 asks the "export" sub-path for CSV.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.client.common.AbstractAsyncAnalyticsHttpClient;
import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.analytics.client.common.AsyncResponse;
import com.appdynamics.analytics.client.common.GenericHttpRequestBuilder;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.concurrent.Future;

public class DefaultAsyncQueryEventsClient extends AbstractAsyncAnalyticsHttpClient implements AsyncQueryEventsClient {

    public static Builder builder(URI endpoint)
    {
        return new Builder(endpoint);
    }

    public static Builder builder(String scheme, String hostName, int port)
    {
        return new Builder(scheme, hostName, port);
    }

    public static class Builder extends AbstractAsyncAnalyticsHttpClient.Builder<DefaultAsyncQueryEventsClient> {

        @Override
        protected DefaultAsyncQueryEventsClient buildInternal() {
            // The base path is fixed here; sub-paths such as "export" are appended to it per
            // request.
            return new DefaultAsyncQueryEventsClient(this, this.mapper, this.buildBaseUri("/events/query"));
        }

        /**
         * Only the scheme, host and port of the URI are kept, so any path or query it carries is
         * dropped; java.net.URI.getPort returns -1 when the URI has no explicit port.
         */
        protected Builder(URI endpoint) {
            super(endpoint.getScheme(), endpoint.getHost(), endpoint.getPort());
        }

        protected Builder(String scheme, String hostName, int port) {
            super(scheme, hostName, port);
        }
    }

    /**
     * Private, so Builder is the only way to create an instance.
     */
    private DefaultAsyncQueryEventsClient(Builder builder, ObjectMapper mapper, URI baseUri) {
        super(builder, mapper, baseUri);
    }

    @Override
    public Response<String> queryEvents2(String accountName, String accessKey, String queryString,
                                         String startTime, String endTime, String mode, String scrollId,
                                         String size, String offset, String limitResults, String others)
            throws RestException {

        // Accept and Content-Type both name the events JSON v2 media type, and the caller's
        // strings go out unchanged as query parameter values.
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .addQueryParam(AdqlConstants.START, startTime)
                .addQueryParam(AdqlConstants.END, endTime)
                .addQueryParam(AdqlConstants.MODE, mode)
                .addQueryParam(AdqlConstants.SCROLLID, scrollId)
                .addQueryParam(AdqlConstants.SIZE, size)
                .addQueryParam(AdqlConstants.OFFSET, offset)
                .addQueryParam(AdqlConstants.LIMIT, limitResults)
                .addQueryParam(AdqlConstants.OTHERS, others)
                .setRequestEntity(queryString, true)
                .setHeader("Accept", "application/vnd.appd.events+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.events+json;v=2")
                .expecting(200);

        // No response handler is given, so the body is read as a String and the future is wrapped
        // in an AsyncResponse.
        return new AsyncResponse(this.submitAsync(httpRequestBuilder, null, String.class));
    }

    @Override
    public <T> Future<Boolean> streamingObjectQuery(String accountName, String accessKey, String queryString,
                                         String startTime, String endTime, boolean chunk, String mode,
                                         String scrollId, String size, String offset, String limitResults,
                                         String others, AsyncObjectResponseHandler<T> responseHandler, Class<T> classType)
            throws RestException {

        // Same request as queryEvents2, plus the chunk flag rendered as "true" or "false" and an
        // X-Include-Object-Size header set to "true".
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .addQueryParam(AdqlConstants.START, startTime)
                .addQueryParam(AdqlConstants.END, endTime)
                .addQueryParam(AdqlConstants.CHUNK, Boolean.toString(chunk))
                .addQueryParam(AdqlConstants.MODE, mode)
                .addQueryParam(AdqlConstants.SCROLLID, scrollId)
                .addQueryParam(AdqlConstants.SIZE, size)
                .addQueryParam(AdqlConstants.OFFSET, offset)
                .addQueryParam(AdqlConstants.LIMIT, limitResults)
                .addQueryParam(AdqlConstants.OTHERS, others)
                .setRequestEntity(queryString, true)
                .setHeader("Accept", "application/vnd.appd.events+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.events+json;v=2")
                .setHeader("X-Include-Object-Size", Boolean.TRUE.toString())
                .expecting(200);

        // The handler receives the response as objects of classType; the returned future carries
        // the Boolean result of submitAsyncObjectStream.
        return submitAsyncObjectStream(httpRequestBuilder, responseHandler, 200, classType);
    }

    @Override
    public Response<Boolean> exportEventsQuery2(String accountName, String accessKey, String queryString,
                                                String startTime, String endTime, String limitResults, String timeZoneId,
                                                AsyncObjectResponseHandler<String> responseHandler) {
        // Posts to the "export" path under the base URI; the body is still declared as events JSON
        // v2, while the response is requested as CSV v1.
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath("export")
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .addQueryParam(AdqlConstants.START, startTime)
                .addQueryParam(AdqlConstants.END, endTime)
                .addQueryParam(AdqlConstants.LIMIT, limitResults)
                .addQueryParam(AdqlConstants.TIMEZONE_ID, timeZoneId)
                .setRequestEntity(queryString, true)
                .setHeader("Accept", "application/vnd.appd.events+csv;v=1")
                .setHeader("Content-Type", "application/vnd.appd.events+json;v=2")
                .expecting(200);

        // The handler receives the CSV text through submitAsyncString, which is also told to
        // expect status 200.
        return new AsyncResponse(this.submitAsyncString(httpRequestBuilder, responseHandler, 200));
    }
}
