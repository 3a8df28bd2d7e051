/*
 * Accumulates pieces of query result JSON; addResult returns the result to keep using, and
 * fullResults gives the combined node.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.fasterxml.jackson.databind.JsonNode;

public interface AppendableResult {

    JsonNode fullResults();

    AppendableResult addResult(final JsonNode resultToAdd);

    boolean isSuccessResult();
}
