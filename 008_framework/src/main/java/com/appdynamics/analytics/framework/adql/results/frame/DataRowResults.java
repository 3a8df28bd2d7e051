/*
 * Holds an immutable list of rows for one query result and writes them, in order, to a query
 * execution writer.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.results.QueryExecutionResultWriter;
import com.appdynamics.analytics.framework.adql.results.WriteToQueryExecutionWriter;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

public class DataRowResults implements WriteToQueryExecutionWriter {

  private final List<DataRow> dataRows;

  public DataRowResults(List<DataRow> dataRows) {
    this.dataRows = ImmutableList.copyOf(dataRows);
  }

  @Override
  public void writeTo(QueryExecutionResultWriter writer) throws IOException {
    for (DataRow dataRow : dataRows) {
      // Each row gets its own begin and end frame, so the output holds one framed result per row.
      dataRow.writeTo(writer);
    }
  }

  public int numberOfResults() {
    return dataRows.size();
  }
}
