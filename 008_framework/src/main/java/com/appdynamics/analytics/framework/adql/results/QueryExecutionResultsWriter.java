/*
 * Hands out per-result writers between an overall begin and end, and takes them back through
 * releaseWriter.
 */
package com.appdynamics.analytics.framework.adql.results;

import java.io.IOException;

public abstract class QueryExecutionResultsWriter {
  public abstract void begin() throws IOException;
  public abstract QueryExecutionResultWriter getWriter() throws IOException;
  public abstract void releaseWriter(QueryExecutionResultWriter writer) throws IOException;
  public abstract void end() throws IOException;

  /**
   * Writes a whole result holding only a label and an error, then releases the writer it borrowed.
   */
  public void writeErrorResult(String label, String error) throws IOException {
    QueryExecutionResultWriter writer = getWriter();
    writer.begin();
    writer.writeLabel(label);
    writer.writeError(error);
    writer.end();
    releaseWriter(writer);
  }
}
