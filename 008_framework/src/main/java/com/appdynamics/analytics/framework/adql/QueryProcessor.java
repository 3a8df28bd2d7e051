/*
 * Contract for running a parsed query request and writing its output to a result writer, with
 * scrollQuery as a separate entry point for scrolled execution.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.results.QueryExecutionResultWriter;

import java.io.IOException;

public interface QueryProcessor<ParsedQueryRequest extends AbstractParsedQueryRequest<?>> {
    void query(ParsedQueryRequest queryRequest, QueryExecutionResultWriter resultWriter) throws IOException, ADQLParsingException;
    void scrollQuery(ParsedQueryRequest queryRequest, QueryExecutionResultWriter resultWriter) throws IOException;
}
