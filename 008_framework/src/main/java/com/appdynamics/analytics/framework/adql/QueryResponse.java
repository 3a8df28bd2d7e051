/*
 * Base for query responses that wrap a result object and write themselves to a
 * QueryExecutionResultWriter, with each subclass defining writeTo. The field is protected and not
 * final, so subclasses may replace it after construction.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.results.QueryExecutionResultWriter;
import com.appdynamics.analytics.framework.adql.results.WriteToQueryExecutionWriter;
import lombok.Getter;

import java.beans.ConstructorProperties;
import java.io.IOException;

public abstract class QueryResponse implements WriteToQueryExecutionWriter {
    @Getter
    protected Object responseObject;

    @ConstructorProperties({"responseObject"})
    public QueryResponse(Object responseObject) {
        this.responseObject = responseObject;
    }

    @Override
    public abstract void writeTo(QueryExecutionResultWriter resultWriter) throws IOException;
}
