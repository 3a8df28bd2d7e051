/*
 * Wraps the event service's REST API under the /v3/events base path as an asynchronous HTTP
 * client. Each call builds a request with an account-and-key authorization header, submits it and
 * returns a Response, and each plain-named method blocks on the matching "2" variant's Response.
 * Before most event-type calls, satisfyEventTypes checks a per-account cache. For a type that has
 * a registered EventTypeCreator, it then registers or updates the type on the server and blocks
 * until that finishes. The creator map and the cache are shared by every request on one client
 * instance, and CacheUpdateCallback instances attached to submitted requests clear cache entries
 * depending on the operation and how it ends. Creators must be added through
 * registerEventTypeCreator before a type can be created this way; types with no creator are sent
 * as they are.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.client.common.AbstractAsyncAnalyticsHttpClient;
import com.appdynamics.analytics.client.common.AsyncResponse;
import com.appdynamics.analytics.client.common.DropwizardAsyncClient;
import com.appdynamics.analytics.client.common.GenericHttpRequestBuilder;
import com.appdynamics.analytics.client.common.HttpEntityEnclosingRequestBuilder;
import com.appdynamics.analytics.client.common.HttpRequestBuilder;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.eventservice.creator.EventTypeCreator;
import com.appdynamics.analytics.shared.rest.client.utils.EventTypeCache;
import com.appdynamics.analytics.shared.rest.dto.DeleteEventsRequest;
import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.appdynamics.analytics.shared.rest.dto.MoveEventsRequest;
import com.appdynamics.analytics.shared.rest.dto.asyncjob.AsyncJobResponse;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.apache.http.HttpHeaders.AUTHORIZATION;

/**
 * Instances come only from Builder because the constructor is private; the Builder supplies the
 * async HTTP client, the Jackson mapper and the base URI.
 */
public class NioAnalyticsClient extends DropwizardAsyncClient implements EventServiceClient {

    private static final Logger log = LoggerFactory.getLogger(NioAnalyticsClient.class);

    /**
     * Joins upsert merge field names into one query value, e.g. ["a", "b"] becomes "a,b"; because
     * no null substitute is set, Guava's Joiner throws NullPointerException on a null list or a
     * null element.
     */
    private static final Joiner COMMA_JOINER = Joiner.on(",");

    // Accept-Encoding value sent with the usage bytes requests, which expect a gzip compressed response
    private static final String GZIP_ENCODING = "gzip";

    // registered event type creators and the cache of event types already known per account
    private final Map<String, EventTypeCreator> eventTypeCreators = new ConcurrentHashMap<>();
    /**
     * Written by satisfyEventTypes only after the server has accepted a registration or update,
     * and cleared by CacheUpdateCallback, so an entry stands for a type this client has already
     * made sure of for that account.
     */
    private final EventTypeCache eventTypeCache = new EventTypeCache();

    /**
     * Only the URI's scheme, host and port are kept; any path in it is dropped, because
     * buildInternal always roots the client at /v3/events.
     */
    public static Builder builder(URI endpoint) {
        return new Builder(endpoint);
    }

    public static Builder builder(String scheme, String hostName, int port) {
        return new Builder(scheme, hostName, port);
    }

    public static class Builder extends AbstractAsyncAnalyticsHttpClient.Builder<NioAnalyticsClient> {

        protected Builder(URI endpoint) {
            super(endpoint.getScheme(), endpoint.getHost(), endpoint.getPort());
        }

        protected Builder(String scheme, String hostName, int port) {
            super(scheme, hostName, port);
        }

        @Override
        protected NioAnalyticsClient buildInternal() {

            // Every client built here uses the base path /v3/events, and each call appends its own
            // segments, e.g. the event type followed by "event" for publishing.
            return new NioAnalyticsClient(getOrCreateAsyncClient(), mapper,
                    buildBaseUri("/v3/events"));
        }
    }

    private NioAnalyticsClient(CloseableHttpAsyncClient client, ObjectMapper mapper, URI baseUri) {
        super(mapper, client, baseUri);
    }

    /**
     * Returns null for a null type without touching the map, because ConcurrentHashMap rejects
     * null keys with NullPointerException; otherwise it returns the creator registered under
     * exactly that name, or null.
     */
    public EventTypeCreator findEventTypeCreator(String eventType) {
        return eventType == null ? null : eventTypeCreators.get(eventType);
    }

    /**
     * Makes sure the server knows eventType for this account before a request uses it, and blocks
     * the caller until that is done. A cached type returns at once. A type with no creator returns
     * without any server call and stays uncached, so it is checked again on every call. Otherwise
     * the creator's mapping is POSTed. If the server answers 409 with the event-type conflict
     * sub-status, the same mapping is PUT instead. The cache is written only after the chosen
     * request completes without a RestException, and any other RestException reaches the caller of
     * the request method.
     */
    private void satisfyEventTypes(String accountName, String accessKey, String eventType) {

        // if the eventType is already resolved from the cache than return
        if (eventTypeCache.containsEventType(accountName, eventType)) {
            return;
        }

        EventTypeCreator creator = findEventTypeCreator(eventType);
        if (creator == null) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("Found creator [{}] for eventType [{}]", creator, eventType);
        }

        try {

            log.info("Registering event type [{}] for account [{}]", eventType, accountName);
            // Registration is asynchronous; the get below makes it a blocking step, so the request
            // that follows is sent only after registration has completed.
            Response<Void> asyncResponse = registerEventType(accountName, accessKey, eventType, creator.getEventTypeMapping());

            asyncResponse.get();

            // update the cache after the async response arrived and all checks were done
            eventTypeCache.setEventType(accountName, eventType);

        } catch (RestException e) {
            // Both checks must hold before switching to an update. A 409 carrying a different
            // sub-status, or the conflict sub-status on any other status, is rethrown rather than
            // treated as an existing type.
            if (e.getStatusCode() == HttpStatus.SC_CONFLICT &&
                    Objects.equals(StandardErrorSubStatusCodes.CONFLICT_EVENT_TYPE.getSubStatusCode(), e.getCode())) {

                log.info("Event type already registered, updating event type [{}] for account [{}]",
                        eventType, accountName);

                // A RestException from the update, or from waiting on it, is not caught here and
                // leaves satisfyEventTypes with the cache unset, so the next call tries
                // registration again; the update's own callback may also clear the cache on that
                // failure.
                Response<Void> asyncResponse = updateEventType(accountName, accessKey, eventType, creator.getEventTypeMapping());

                // update the cache after the async response arrived and all checks were done
                asyncResponse.get();

                eventTypeCache.setEventType(accountName, eventType);
            } else {

                // rethrow the exception
                throw e;
            }
        }
    }

    /**
     * Indexes creators by their event type name. A null or empty array is ignored. Null creators
     * are skipped, as are creators whose name is null, empty or only whitespace. A later creator
     * with the same name replaces the earlier one, including one added by an earlier call.
     */
    private void loadEventType(EventTypeCreator... creators) {

        if (creators == null || creators.length == 0) {
            return;
        }

        for (EventTypeCreator creator : creators) {

            if (creator == null) {
                continue;
            }

            String eventType = creator.getEventTypeName();
            if (StringUtils.isNotBlank(eventType)) {
                this.eventTypeCreators.put(eventType, creator);
            }
        }
    }

    /**
     * POSTs the mapping body to the event type's path and expects 200. The cache is not written
     * here; satisfyEventTypes does that after waiting. With NO_INVALIDATION_OF_CACHE, a failed
     * registration only reaches the callback's logging default.
     */
    @Override
    public Response<Void> registerEventType(String accountName, String accessKey, String eventType, String body) throws RestException {

        GenericHttpRequestBuilder httpRequestBuilder =
            getRequestFactory().post()
                .appendPath(eventType)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .setRequestEntity(body, true)
                        .expecting(HttpStatus.SC_OK);

        // registration leaves the local event type cache untouched
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.NO_INVALIDATION_OF_CACHE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class));
    }

    /**
     * PUTs the mapping to the same path as registration; satisfyEventTypes uses it after a
     * conflict. With INVALIDATE_CACHE_ON_FAILURE, any RestException failure is passed to the cache
     * together with the account and type.
     */
    @Override
    public Response<Void> updateEventType(String accountName, String accessKey, String eventType, String body) throws RestException {

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().put()
                .appendPath(eventType)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .setRequestEntity(body, true)
                        .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class));
    }

    /**
     * Blocking form of getEventType2, so by the time the body String is returned,
     * satisfyEventTypes has already run and may itself have blocked on a registration.
     */
    @Override
    public String getEventType(String accountName, String accessKey, String eventType) throws RestException {
        Response<String> response = getEventType2(accountName, accessKey, eventType);

        return response.get();
    }

    /**
     * GETs the type's definition after making sure of the type. The callback is set to the
     * status-code mode with 404, so only a 404 RestException is handed to the cache; any other
     * failure status leaves the cache alone.
     */
    @Override
    public Response<String> getEventType2(String accountName, String accessKey, String eventType) {
        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath(eventType)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<String> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE_FOR_HTTP_STATUS_CODE, HttpStatus.SC_NOT_FOUND);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, String.class), HttpStatus.SC_NOT_FOUND);
    }

    @Override
    public String getEventTypeUsageNumDocuments(String accountName, String accessKey, String eventType,
                                                String startDateTime, String endDateTime) throws RestException {
        Response<String> response = getEventTypeUsageNumDocuments2(accountName, accessKey, eventType,
                startDateTime, endDateTime);

        return response.get();
    }

    /**
     * Counts documents for a time range. The start and end strings go into the startDateTime and
     * endDateTime query parameters unchanged, with no parsing or checking here. As in
     * getEventType2, only a 404 failure reaches the cache.
     */
    @Override
    public Response<String> getEventTypeUsageNumDocuments2(String accountName, String accessKey, String eventType,
                                                           String startDateTime, String endDateTime) {
        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath(eventType, "usage", "documents")
                .addQueryParam("startDateTime", startDateTime)
                .addQueryParam("endDateTime", endDateTime)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<String> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE_FOR_HTTP_STATUS_CODE, HttpStatus.SC_NOT_FOUND);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, String.class), HttpStatus.SC_NOT_FOUND);
    }

    @Override
    public String getEventTypeUsageNumDocumentFragments(String accountName, String accessKey, String eventType,
                                                        String date, int hourOfDay) throws RestException {
        Response<String> response = getEventTypeUsageNumDocumentFragments2(accountName, accessKey, eventType,
                date, hourOfDay);

        return response.get();
    }

    /**
     * Fragment usage for one hour of one date; hourOfDay is sent as its decimal text, e.g. 7
     * becomes hourOfDay=7, and no range check is made on it here.
     */
    @Override
    public Response<String> getEventTypeUsageNumDocumentFragments2(String accountName, String accessKey, String eventType,
                                                                   String date, int hourOfDay) {
        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath(eventType, "usage", "documentFragments")
                .addQueryParam("date", date)
                .addQueryParam("hourOfDay", Integer.toString(hourOfDay))
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<String> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE_FOR_HTTP_STATUS_CODE, HttpStatus.SC_NOT_FOUND);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, String.class), HttpStatus.SC_NOT_FOUND);
    }

    @Override
    public String getEventTypeUsageNumBytes(String accountName, String accessKey, String eventType,
                                            String date, int hourOfDay) throws RestException {
        Response<String> response = getEventTypeUsageNumBytes2(accountName, accessKey, eventType,
                date, hourOfDay);

        return response.get();
    }

    /**
     * Same query shape as the fragment usage call but on the "bytes" path, and it also sends
     * Accept-Encoding: gzip, so the server may compress the reply.
     */
    @Override
    public Response<String> getEventTypeUsageNumBytes2(String accountName, String accessKey, String eventType,
                                                       String date, int hourOfDay) {
        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath(eventType, "usage", "bytes")
                .addQueryParam("date", date)
                .addQueryParam("hourOfDay", Integer.toString(hourOfDay))
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .addHeader(HttpHeaders.ACCEPT_ENCODING, GZIP_ENCODING)
                    .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<String> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE_FOR_HTTP_STATUS_CODE, HttpStatus.SC_NOT_FOUND);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, String.class), HttpStatus.SC_NOT_FOUND);
    }

    /**
     * Deletes the event type and expects 204. It skips satisfyEventTypes, so a type with a creator
     * is not registered just to be deleted. On success, INVALIDATE_CACHE_ON_SUCCESS asks the cache
     * to drop this account's entry for the type. A failed delete only reaches the callback's
     * logging default.
     */
    @Override
    public Response<Void> deleteEventType(String accountName, String accessKey, String eventType) {
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().delete()
                .appendPath(eventType)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_NO_CONTENT);

        // if the request succeeds invalidate the cache
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_SUCCESS);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class), HttpStatus.SC_NOT_FOUND);
    }

    /**
     * Publishes a batch of events and expects 202. For a type that has a creator, the type is
     * first created or updated while the caller blocks; only the publish itself is asynchronous.
     * Any RestException failure is handed to the cache with the account and type.
     */
    @Override
    public Response<Void> publishEvents(String accountName, String accessKey, String eventType, String body) throws RestException {
        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        // prepare the async request
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "event")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .setRequestEntity(body, true)
                .expecting(HttpStatus.SC_ACCEPTED);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class));
    }

    /**
     * Sends events with PATCH to the same path publishEvents uses, adding _idPath and _mergeFields
     * query parameters. For example, idPath "id" with mergeFields ["a", "b"] sends _idPath=id and
     * _mergeFields=a,b, and an empty list sends an empty _mergeFields value.
     */
    @Override
    public Response<Void> upsertEvents(String accountName,
                                String accessKey,
                                String eventType,
                                String body,
                                String idPath,
                                List<String> mergeFields) throws RestException {
        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        // prepare the async request
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().patch()
                .appendPath(eventType, "event")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(body, true)
                .addQueryParam("_idPath", idPath)
                .addQueryParam("_mergeFields", COMMA_JOINER.join(mergeFields))
                .expecting(HttpStatus.SC_ACCEPTED);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class));
    }

    @Override
    public String searchEvents(String accountName, String accessKey, String eventType, String searchRequest) throws RestException {

        Response<String> response = searchEvents2(accountName, accessKey, eventType, searchRequest);

        return response.get();
    }

    /**
     * POSTs the search body to the type's search path and expects 200. Unlike getEventType2, any
     * RestException failure is passed to the cache, not just a 404.
     */
    @Override
    public Response<String> searchEvents2(String accountName, String accessKey, String eventType, String searchRequest) {

        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "search")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(searchRequest, true)
                .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<String> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, String.class));
    }

    /**
     * Moves the events described by the MoveEventsRequest and expects 204. The request object is
     * handed to setRequestEntity as it is, rather than as a prepared string like the search body.
     */
    @Override
    public Response<Void> moveEvents(String accountName, String accessKey, String eventType, MoveEventsRequest moveEventsRequest) {

        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "move")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(moveEventsRequest, true)
                .expecting(HttpStatus.SC_NO_CONTENT);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class));
    }

    /**
     * Same shape as moveEvents, on the "delete" path with a DeleteEventsRequest body, and it
     * likewise expects 204 rather than 200.
     */
    @Override
    public Response<Void> deleteEvents(String accountName, String accessKey, String eventType, DeleteEventsRequest deleteEventsRequest) {

        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "delete")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(deleteEventsRequest, true)
                .expecting(HttpStatus.SC_NO_CONTENT);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<Void> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, Void.class));
    }

    @Override
    public String multiSearchEvents(String accountName, String accessKey, String multiSearchRequest) throws RestException {

        Response<String> asyncResponse = multiSearchEvents2(accountName, accessKey, multiSearchRequest);

        return asyncResponse.get();
    }

    /**
     * A multi-search is not tied to one event type, so there is no type to make sure of and no
     * cache key to clear; it skips satisfyEventTypes and submits with a null callback.
     */
    @Override
    public Response<String> multiSearchEvents2(String accountName, String accessKey, String multiSearchRequest) {

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath("msearch")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(multiSearchRequest, true)
                .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, String.class));
    }

    @Override
    public String multiQueryEvents(String accountName, String accessKey, String multiQueryString, String startTime,
                                   String endTime, String limitResults, boolean others) throws RestException {

        Response<String> asyncResponse = multiQueryEvents2(accountName, accessKey, multiQueryString, startTime,
                endTime, limitResults, others);

        return asyncResponse.get();
    }

    /**
     * The time range, limit and others flag go as query parameters. others is sent as "true" or
     * "false", and limitResults is passed as the caller's string unchanged. As in
     * multiSearchEvents2, no type is made sure of and no callback is attached.
     */
    @Override
    public Response<String> multiQueryEvents2(String accountName, String accessKey, String multiQueryString, String startTime, String endTime, String limitResults, boolean others) throws RestException {

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath("mquery")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(multiQueryString, true)
                .addQueryParam("start", startTime)
                .addQueryParam("end", endTime)
                .addQueryParam("limit", limitResults)
                .addQueryParam("others", Boolean.toString(others))
                .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, String.class));
    }

    /**
     * Must run before the requests that should create those types, because satisfyEventTypes only
     * looks up creators at request time, and a type first seen without a creator is simply used as
     * it is.
     */
    @Override
    public void registerEventTypeCreator(EventTypeCreator... creators) {
        loadEventType(creators);
    }

    /**
     * Blocks until the ping completes and returns nothing, so get is the only place a failure can
     * surface; no callback is attached because no cache entry is involved.
     */
    @Override
    public void ping(String accountName, String accessKey) {

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath("ping")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_OK);

        // there is no need for the async callback in this case
        new AsyncResponse(submitAsync(httpRequestBuilder, null, Void.class)).get();
    }

    @Override
    public void hideFields(String accountName, String accessKey, String eventType, List<HiddenField> fields) {
        Response<Void> asyncResponse = hideFields2(accountName, accessKey, eventType, fields);

        asyncResponse.get();
    }

    /**
     * Builds a JSON array from the fields, each converted to a JSON node with the client's mapper,
     * and POSTs it, expecting 200. A null list fails fast with NullPointerException, and an empty
     * list sends []. Neither satisfyEventTypes nor a cache callback is used.
     */
    @Override
    public Response<Void> hideFields2(String accountName, String accessKey, String eventType, List<HiddenField> fields) {
        Preconditions.checkNotNull(fields);

        ArrayNode body = getMapper().createArrayNode();
        for (HiddenField hiddenField: fields) {
            body.add(getMapper().convertValue(hiddenField, JsonNode.class));
        }

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
            .post()
            .appendPath(eventType, "event", "hiddenFields")
            .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(body, true)
                .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, Void.class));
    }

    /**
     * A null body yields null rather than an empty list. A non-null body comes back as a
     * fixed-size list backed by the array, so add or remove throws UnsupportedOperationException.
     */
    @Override
    public List<HiddenField> listHiddenFields(String accountName, String accessKey, String eventType) throws IOException {

        Response<HiddenField[]> asyncResponse = listHiddenFields2(accountName, accessKey, eventType);

        HiddenField[] hiddenFieldResponse = asyncResponse.get();

        return hiddenFieldResponse == null ? null : Arrays.asList(hiddenFieldResponse);
    }

    /**
     * GETs from the same path that hideFields2 posts to, reading the body as an array of
     * HiddenField.
     */
    @Override
    public Response<HiddenField[]> listHiddenFields2(String accountName, String accessKey, String eventType) {

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
                .get()
                .appendPath(eventType, "event", "hiddenFields")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, HiddenField[].class));
    }

    @Override
    public void unhideField(String accountName, String accessKey, String eventType, String fieldName) {

        Response<Void> asyncResponse = unhideField2(accountName, accessKey, eventType, fieldName);

        asyncResponse.get();
    }

    /**
     * Removes one hidden field by putting its name as the last path segment of a DELETE, expecting
     * 200.
     */
    @Override
    public Response<Void> unhideField2(String accountName, String accessKey, String eventType, String fieldName) {

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
                .delete()
                .appendPath(eventType, "event", "hiddenFields", fieldName)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                    .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, Void.class));
    }

    @Override
    public void unhideFields(String accountName, String accessKey, String eventType, List<String> fieldNames) {
        Response<Void> asyncResponse = unhideFields2(accountName, accessKey, eventType, fieldNames);

        asyncResponse.get();
    }

    /**
     * Removes several hidden fields in one POST: each name becomes a JSON string node, so ["a",
     * "b"] is sent as the array ["a", "b"]. A null list throws NullPointerException in the loop,
     * and an empty list sends []. The last segment is the single string "hiddenFields/_delete".
     */
    @Override
    public Response<Void> unhideFields2(String accountName, String accessKey, String eventType, List<String> fieldNames) {
        ArrayNode body = getMapper().createArrayNode();

        for (String hiddenField : fieldNames) {
            body.add(getMapper().convertValue(hiddenField, JsonNode.class));
        }

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "event", "hiddenFields/_delete")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(body, true)
                .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, Void.class));
    }

    @Override
    public String relevantFields(String accountName, String accessKey, String eventType, String significantTermsQuery) throws RestException{
        Response<String> asyncResponse = relevantFields2(accountName, accessKey, eventType, significantTermsQuery);

        return asyncResponse.get();
    }

    /**
     * Makes sure of the type before posting the query, but attaches no cache callback, so a
     * failure leaves the cache as it is.
     */
    @Override
    public Response<String> relevantFields2(String accountName, String accessKey, String eventType, String significantTermsQuery){
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "relevantFields")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(significantTermsQuery, true)
                .expecting(HttpStatus.SC_OK);

        return new AsyncResponse(submitAsync(httpRequestBuilder, null, String.class));
    }

    /**
     * Tells CacheUpdateCallback what to do with its cache entry when a request ends. On success,
     * only INVALIDATE_CACHE_ON_SUCCESS acts, and on a RestException failure, only the two failure
     * modes act.
     */
    private enum CallbackOperation {

        /**
         * Hands a failure to the cache only when its status equals the callback's configured code;
         * every use in this class configures 404.
         */
        INVALIDATE_CACHE_ON_FAILURE_FOR_HTTP_STATUS_CODE,
        INVALIDATE_CACHE_ON_FAILURE,
        /**
         * Used by registerEventType, so a failed registration leaves the cache unchanged.
         */
        NO_INVALIDATION_OF_CACHE,
        INVALIDATE_CACHE_ON_SUCCESS
    }

    /**
     * Non-static inner class so it can reach the enclosing client's eventTypeCache; each request
     * gets a fresh instance holding the account and type to act on.
     */
    private class CacheUpdateCallback<T> implements FutureCallback<T> {

        private final String accountName;
        private final String eventType;
        private final CallbackOperation cacheOperation;
        /**
         * Set to -1 when no status applies. It is compared only in the status-code mode, and no
         * HTTP status equals -1.
         */
        private final int failureHttpStatusCodeForCacheInvalidation;

        private CacheUpdateCallback(String accountName, String eventType,
                                    CallbackOperation cacheOperation, int failureHttpStatusCodeForCacheInvalidation) {

            // The mode must be set because failed switches on it, and switching on a null enum
            // throws NullPointerException.
            Preconditions.checkNotNull(cacheOperation, "CacheOperation cannot be null");
            this.accountName = accountName;
            this.eventType = eventType;
            this.cacheOperation = cacheOperation;
            this.failureHttpStatusCodeForCacheInvalidation = failureHttpStatusCodeForCacheInvalidation;
        }

        private CacheUpdateCallback(String accountName, String eventType,
                                    CallbackOperation cacheOperation) {
            this(accountName, eventType, cacheOperation, -1);
        }

        @Override
        public void completed(T result) {

            if (this.cacheOperation == CallbackOperation.INVALIDATE_CACHE_ON_SUCCESS) {
                eventTypeCache.invalidateLocalEventTypeCache(accountName, eventType);
            }
        }

        @Override
        public void failed(Exception ex) {

            // Only a RestException carries the status the modes act on; any other exception is
            // ignored here and leaves the cache as it is.
            if (ex instanceof RestException) {

                RestException restException = (RestException)ex;

                switch(this.cacheOperation) {

                    case INVALIDATE_CACHE_ON_FAILURE_FOR_HTTP_STATUS_CODE:
                        // With 404 configured, a RestException with status 404 reaches the cache,
                        // while one with status 500 does nothing.
                        if (restException.getStatusCode() == this.failureHttpStatusCodeForCacheInvalidation) {
                            eventTypeCache.invalidateLocalCacheIfEventTypeNotFound(restException, accountName, eventType);
                        }
                        break;
                    case INVALIDATE_CACHE_ON_FAILURE:
                        eventTypeCache.invalidateLocalCacheIfEventTypeNotFound(restException, accountName, eventType);
                        break;
                    // Reached for NO_INVALIDATION_OF_CACHE and INVALIDATE_CACHE_ON_SUCCESS, which
                    // take no action on failure.
                    default:
                        log.info("No callback operation matched to be executed");
                }
            }
        }

        /**
         * Cancellation leaves the cache untouched in every mode.
         */
        @Override
        public void cancelled() {
            // nothing
        }
    }

    /**
     * Starts a server-side delete-by-query job, expects 202 and reads the reply as an
     * AsyncJobResponse. deleteByQueryStatus queries a job by guid under the same _deleteByQuery
     * path.
     */
    @Override
    public Response<AsyncJobResponse> deleteByQuery(String accountName, String accessKey, String eventType, String deleteRequest) throws RestException, IOException {

        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().post()
                .appendPath(eventType, "_deleteByQuery")
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .setRequestEntity(deleteRequest, true)
                .expecting(HttpStatus.SC_ACCEPTED);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<AsyncJobResponse> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, AsyncJobResponse.class));
    }

    /**
     * Adds guid as an extra path segment after _deleteByQuery and expects 200. It still runs
     * satisfyEventTypes first and passes any RestException failure to the cache, like the
     * job-starting call.
     */
    @Override
    public Response<AsyncJobResponse> deleteByQueryStatus(String accountName, String accessKey, String eventType, String guid) throws RestException, IOException {

        // make sure the cache contains the eventType
        satisfyEventTypes(accountName, accessKey, eventType);

        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory().get()
                .appendPath(eventType, "_deleteByQuery")
                .appendPath(guid)
                .addHeader(AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .expecting(HttpStatus.SC_OK);

        // if the request has an error and the event type is not found invalidate the cache
        CacheUpdateCallback<AsyncJobResponse> cacheCallBack = new CacheUpdateCallback<>(accountName, eventType,
                CallbackOperation.INVALIDATE_CACHE_ON_FAILURE);

        return new AsyncResponse(submitAsync(httpRequestBuilder, cacheCallBack, AsyncJobResponse.class));
    }
}
