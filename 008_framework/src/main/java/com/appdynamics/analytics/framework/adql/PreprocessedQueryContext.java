/*
 * Immutable result of preprocessing: a rewritten parsed query together with the QuerySchema
 * describing the datastore it targets. Both are final and set only here.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.base.Preconditions;

public class PreprocessedQueryContext {
    private final ParsedQuery preprocessedQuery;
    private final QuerySchema datastoreSchema;

    public PreprocessedQueryContext(ParsedQuery preprocessedQuery, QuerySchema datastoreSchema) {
        // Nulls are rejected up front with NullPointerException, so callers of either getter need
        // no null checks.
        Preconditions.checkNotNull(preprocessedQuery, "preprocessedQuery can't be null");
        Preconditions.checkNotNull(datastoreSchema, "datastoreSchema can't be null");
        this.preprocessedQuery = preprocessedQuery;
        this.datastoreSchema = datastoreSchema;
    }

    public ParsedQuery getPreprocessedQuery() {
        return preprocessedQuery;
    }

    public QuerySchema getDatastoreSchema() {
        return datastoreSchema;
    }
}
