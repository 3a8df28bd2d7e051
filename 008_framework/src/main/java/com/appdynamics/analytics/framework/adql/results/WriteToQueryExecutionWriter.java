/*
 * Implemented by objects that can write themselves to a query execution result writer.
 */
package com.appdynamics.analytics.framework.adql.results;

import java.io.IOException;

public interface WriteToQueryExecutionWriter {
  void writeTo(QueryExecutionResultWriter writer) throws IOException;
}
