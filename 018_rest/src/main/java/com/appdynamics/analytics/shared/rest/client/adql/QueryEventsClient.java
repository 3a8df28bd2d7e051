/*
 * Declares a streamed query read through an iterable of strings, an export returned whole as one
 * string, and a two-step delete. delete starts an asynchronous job and answers with an
 * AsyncJobResponse; deleteStatus then takes a jobGuid, such as the one that response carries, to
 * look the job up again.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;
import com.appdynamics.analytics.shared.rest.dto.asyncjob.AsyncJobResponse;

import java.io.IOException;

/**
 * Runs ADQL queries, exports their results as CSV and deletes the events they match.
 */
public interface QueryEventsClient extends PingableClient {

    /**
     * Declares IOException as well as RestException, and yields each result as a string; others
     * and the paging values stay strings here too.
     */
    ResponseObjectIterable<String> streamedQueryEvents(String accountName, String accessKey,
            String queryString, String startTime, String endTime, boolean attemptChunking, String mode,
            String scrollId, String size, String offset, String limitResults,
            String others) throws RestException, IOException;

    /**
     * Declares no checked exception, unlike the streamed query.
     */
    String exportEventsQuery(String accountName, String accessKey, String queryString, String startTime,
            String endTime, String limitResults, String timeZoneId);

    AsyncJobResponse delete(String accountName, String accessKey, String startTime, String endTime,
            String queryString);

    AsyncJobResponse deleteStatus(String accountName, String accessKey, String jobGuid);
}
