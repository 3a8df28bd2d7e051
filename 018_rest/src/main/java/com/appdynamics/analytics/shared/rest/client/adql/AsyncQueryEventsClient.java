/*
 * Declares three query calls that each take the account name and access key, then the query text
 * and a start and end time, with paging and limit values passed as strings rather than numbers.
 * One call returns the answer at once, one hands typed objects to a handler through a Future, and
 * one exports to a string handler.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.exceptions.RestException;

import java.util.concurrent.Future;

/**
 * Runs ADQL queries without blocking; streamed results go to the given handler.
 */
public interface AsyncQueryEventsClient {

    /**
     * Returns the body wrapped in a Response rather than bare; size, offset and limitResults
     * arrive as strings, so any parsing happens behind this call.
     */
    Response<String> queryEvents2(String accountName, String accessKey, String queryString, String startTime,
            String endTime, String mode, String scrollId, String size, String offset, String limitResults,
            String others) throws RestException;

    <T> Future<Boolean> streamingObjectQuery(String accountName, String accessKey, String queryString,
            String startTime, String endTime, boolean chunk, String mode, String scrollId, String size,
            String offset, String limitResults, String others, AsyncObjectResponseHandler<T> responseHandler,
            Class<T> classType) throws RestException;

    /**
     * Unlike streamingObjectQuery, returns a Response rather than a Future, declares no checked
     * exception, and fixes the handler's type to String.
     */
    Response<Boolean> exportEventsQuery2(String accountName, String accessKey, String queryString,
            String startTime, String endTime, String limitResults, String timeZoneId,
            AsyncObjectResponseHandler<String> responseHandler);
}
