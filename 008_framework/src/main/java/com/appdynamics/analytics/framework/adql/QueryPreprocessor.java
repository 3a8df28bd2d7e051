/*
 * Query preprocessing in two stages: fetch and preprocess a schema once, then reuse it across
 * queries, or let preprocessQuery do both from the request alone.
 */
package com.appdynamics.analytics.framework.adql;

public interface QueryPreprocessor {
    OriginalAndPreprocessedSchema fetchAndPreprocessQuerySchema(String mainEventSchemaName);

    PreprocessedQueryContext preprocessQueryWithQuerySchema(AbstractParsedQueryRequest<?> parsedQueryRequest, OriginalAndPreprocessedSchema querySchema);

    PreprocessedQueryContext preprocessQuery(AbstractParsedQueryRequest<?> abstractParsedQueryRequest);
}
