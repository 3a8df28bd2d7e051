/*
 * Callback contract for one asynchronously run query: success gets the execution context and a
 * writer and may throw IOException, failure gets the failure, and onComplete gets a retry count.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.QueryExecutionContext;
import com.appdynamics.analytics.framework.adql.ADQLQueryFailure;

import java.io.IOException;

public interface AsyncQueryResultHandler {

    void onSuccess(final QueryExecutionContext context, final WriteToQueryExecutionWriter writer) throws IOException;

    void onFailure(final QueryExecutionContext context, final ADQLQueryFailure failure);

    void onComplete(Integer numRetriesAttempted);

    boolean isDead();

}
