/*
 * Collects a first successful query result and later pages, then merges them on demand:
 * fullResults copies the first node and appends every added node's results array in the order
 * added. Any node carrying an error field is rejected, so error and success data never mix.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class AppendableSuccessResult implements AppendableResult {

    private final JsonNode initialResult;
    /**
     * Kept as whole nodes; only their results arrays are read, and only when fullResults runs.
     */
    private final List<JsonNode> incrementalResults = new ArrayList<>();

    private AppendableSuccessResult(final JsonNode initialResult) {
        this.initialResult = initialResult;
    }

    public static AppendableSuccessResult initialize(final JsonNode initialResults) {
        checkNoErrorResultOrThrow(initialResults);
        return new AppendableSuccessResult(initialResults);
    }

    @Override
    public AppendableSuccessResult addResult(final JsonNode resultToAdd) {
        checkNoErrorResultOrThrow(resultToAdd);
        incrementalResults.add(resultToAdd);
        return this;
    }

    @Override
    public JsonNode fullResults() {
        // The deep copy leaves initialResult unchanged, so repeated calls never append pieces
        // twice: initial results [a] with added [b] and [c] gives [a,b,c] on every call.
        JsonNode finalResult = initialResult.deepCopy();
        // Assumes the initial node and every added node have a results field holding an array.
        ArrayNode results = getResultsNodeFromResult(finalResult);
        incrementalResults.stream()
                .map(AppendableSuccessResult::getResultsNodeFromResult)
                .forEachOrdered(results::addAll);
        ((ObjectNode) finalResult).replace("results", results);
        return finalResult;
    }

    private static ArrayNode getResultsNodeFromResult(final JsonNode result) {
        return (ArrayNode) result.get("results");
    }

    private static void checkNoErrorResultOrThrow(final JsonNode initialResults) {
        if (initialResults.get("error") != null) {
            throw new AppendableResultErrorStateException("Can not add ADQL error result");
        }
    }

    @Override
    public boolean isSuccessResult() {
        return true;
    }
}
