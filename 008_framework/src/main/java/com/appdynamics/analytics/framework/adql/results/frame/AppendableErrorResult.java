/*
 * Holds one query error result and ignores every later addition, so the full result is always the
 * error node it was built with.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.fasterxml.jackson.databind.JsonNode;

public class AppendableErrorResult implements AppendableResult {
    private final JsonNode errorResult;

    private AppendableErrorResult(final JsonNode errorResult) {
        this.errorResult = errorResult;
    }

    /**
     * Only way to build one, since the constructor is private; throws
     * AppendableResultErrorStateException when the node has no error field.
     */
    public static AppendableErrorResult initialize(final JsonNode initialResults) {
        checkErrorResultOrThrow(initialResults);
        return new AppendableErrorResult(initialResults);
    }

    private static void checkErrorResultOrThrow(final JsonNode initialResults) {
        // A field present with JSON null still passes, because get returns a null node object
        // there rather than Java null.
        if (initialResults.get("error") == null) {
            throw new AppendableResultErrorStateException("AppendableErrorResult can only add ADQL error result");
        }
    }

    @Override
    public JsonNode fullResults() {
        return errorResult;
    }

    @Override
    public AppendableErrorResult addResult(final JsonNode resultToAdd) {
        // Do nothing
        return this;
    }

    @Override
    public boolean isSuccessResult() {
        return false;
    }
}
