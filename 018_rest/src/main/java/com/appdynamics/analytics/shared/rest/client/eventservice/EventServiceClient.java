/*
 * Declares the events-service calls, mostly in pairs: a plain form that returns the body as a
 * string, or nothing, and a form ending in 2 that wraps the result in a Response. Every call
 * except registerEventTypeCreator takes the account name and access key first, and most then take
 * the event type. Usage figures come in two shapes: document counts over a start and end
 * date-time, and fragment or byte counts for one date and hour of day. Hidden fields travel as
 * HiddenField values when hidden and listed, but as bare names when unhidden.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.eventservice.creator.EventTypeCreator;
import com.appdynamics.analytics.shared.rest.dto.DeleteEventsRequest;
import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.appdynamics.analytics.shared.rest.dto.MoveEventsRequest;
import com.appdynamics.analytics.shared.rest.dto.asyncjob.AsyncJobResponse;

import java.io.IOException;
import java.util.List;

/**
 * Event types and events of an account on the events service. Each call names the account and its access key;
 * the methods ending in 2 return at once with a pending response.
 */
public interface EventServiceClient extends PingableClient {

    /**
     * registerEventType and updateEventType send the event type's definition as a raw string body
     * and return a Response with no value.
     */
    Response<Void> registerEventType(String accountName, String accessKey, String eventType,
            String body) throws RestException;

    Response<Void> updateEventType(String accountName, String accessKey, String eventType,
            String body) throws RestException;

    /**
     * The plain form returns the body as a string and declares RestException; getEventType2
     * declares no checked exception.
     */
    String getEventType(String accountName, String accessKey, String eventType) throws RestException;

    Response<String> getEventType2(String accountName, String accessKey, String eventType);

    /**
     * Document counts take a range as start and end date-time strings; the fragment and byte
     * counts below take one date string and an int hourOfDay instead.
     */
    String getEventTypeUsageNumDocuments(String accountName, String accessKey, String eventType,
            String startDateTime, String endDateTime) throws RestException;

    Response<String> getEventTypeUsageNumDocuments2(String accountName, String accessKey, String eventType,
            String startDateTime, String endDateTime);

    String getEventTypeUsageNumDocumentFragments(String accountName, String accessKey, String eventType,
            String date, int hourOfDay) throws RestException;

    Response<String> getEventTypeUsageNumDocumentFragments2(String accountName, String accessKey,
            String eventType, String date, int hourOfDay);

    String getEventTypeUsageNumBytes(String accountName, String accessKey, String eventType, String date,
            int hourOfDay) throws RestException;

    Response<String> getEventTypeUsageNumBytes2(String accountName, String accessKey, String eventType,
            String date, int hourOfDay);

    /**
     * Exists only in the Response form and declares no checked exception, unlike registering or
     * updating.
     */
    Response<Void> deleteEventType(String accountName, String accessKey, String eventType);

    Response<Void> publishEvents(String accountName, String accessKey, String eventType,
            String body) throws RestException;

    /**
     * Besides the body, takes idPath and a list of mergeFields; the result is a Response with no
     * value.
     */
    Response<Void> upsertEvents(String accountName, String accessKey, String eventType, String body,
            String idPath, List<String> mergeFields) throws RestException;

    String searchEvents(String accountName, String accessKey, String eventType,
            String searchRequest) throws RestException;

    Response<String> searchEvents2(String accountName, String accessKey, String eventType,
            String searchRequest);

    /**
     * moveEvents and deleteEvents take typed request objects instead of raw strings, exist only in
     * the Response form, and declare no checked exception.
     */
    Response<Void> moveEvents(String accountName, String accessKey, String eventType,
            MoveEventsRequest moveEventsRequest);

    Response<Void> deleteEvents(String accountName, String accessKey, String eventType,
            DeleteEventsRequest deleteEventsRequest);

    /**
     * Takes no event type, only the account, the key and the request string.
     */
    String multiSearchEvents(String accountName, String accessKey,
            String multiSearchRequest) throws RestException;

    Response<String> multiSearchEvents2(String accountName, String accessKey, String multiSearchRequest);

    String multiQueryEvents(String accountName, String accessKey, String multiQueryString, String startTime,
            String endTime, String limitResults, boolean others) throws RestException;

    /**
     * Unlike the other forms ending in 2, declares RestException; its others flag is a boolean
     * here, but a string in the query clients.
     */
    Response<String> multiQueryEvents2(String accountName, String accessKey, String multiQueryString,
            String startTime, String endTime, String limitResults, boolean others) throws RestException;

    /**
     * Takes no account or key, and accepts any number of creators as varargs.
     */
    void registerEventTypeCreator(EventTypeCreator... creators);

    /**
     * Returns nothing and declares no checked exception, so a failure can only surface as an
     * unchecked exception.
     */
    void ping(String accountName, String accessKey);

    /**
     * The plain hide and unhide calls return nothing; their forms ending in 2 return a Response
     * with no value; none declares a checked exception.
     */
    void hideFields(String accountName, String accessKey, String eventType, List<HiddenField> fields);

    Response<Void> hideFields2(String accountName, String accessKey, String eventType,
            List<HiddenField> fields);

    /**
     * Declares IOException, unlike the other plain forms; listHiddenFields2 returns an array in a
     * Response instead of a list.
     */
    List<HiddenField> listHiddenFields(String accountName, String accessKey,
            String eventType) throws IOException;

    Response<HiddenField[]> listHiddenFields2(String accountName, String accessKey, String eventType);

    void unhideField(String accountName, String accessKey, String eventType, String fieldName);

    Response<Void> unhideField2(String accountName, String accessKey, String eventType, String fieldName);

    void unhideFields(String accountName, String accessKey, String eventType, List<String> fieldNames);

    Response<Void> unhideFields2(String accountName, String accessKey, String eventType,
            List<String> fieldNames);

    /**
     * Sends significantTermsQuery as a raw string and returns the answer as a string.
     */
    String relevantFields(String accountName, String accessKey, String eventType,
            String significantTermsQuery) throws RestException;

    Response<String> relevantFields2(String accountName, String accessKey, String eventType,
            String significantTermsQuery);

    /**
     * The returned AsyncJobResponse carries a jobGuid; deleteByQueryStatus takes a guid for the
     * same account and event type; both declare RestException and IOException.
     */
    Response<AsyncJobResponse> deleteByQuery(String accountName, String accessKey, String eventType,
            String deleteRequest) throws RestException, IOException;

    Response<AsyncJobResponse> deleteByQueryStatus(String accountName, String accessKey, String eventType,
            String guid) throws RestException, IOException;
}
