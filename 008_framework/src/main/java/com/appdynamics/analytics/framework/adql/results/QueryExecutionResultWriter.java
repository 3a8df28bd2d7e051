package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.results.frame.ResultWriter;

import java.util.List;

public interface QueryExecutionResultWriter extends ResultWriter {



  /**
   * Each begin call pairs with its end. writeErrorResult shows the minimal sequence: begin,
   * writeLabel, writeError, end.
   */
  void begin();
  void end();
  void writeLabel(String label);

  void beginFields();
  void beginField();

  /**
   * Writes the column description of one result field.
   *
   * @param name the field name
   * @param alias the field alias
   * @param visible whether the field is visible
   * @param fieldType the output type of the field
   * @param description the field description
   */
  void writeField(String name, String alias, boolean visible, EventFieldType fieldType, String description);

  void endField();
  void endFields();
  void beginResults();
  /**
   * Takes a raw Iterable, so the rows may hold elements of any type.
   */
  void writeRowResult(Iterable rows);
  void writeRowResult(RowResult row);
  void writeValue(Object value);
  void beginAggregations(ColumnResolver columnResolver, RowResult row, List<Column> columns);
  void beginBucket(LookupPath lookupPath, BucketInfo bucketInfo);
  void writeAggregation(ResultField resultField);
  /**
   * Returns a flag chosen by the implementation.
   */
  boolean endBucket();
  void endAggregations();
  void endResults();
  void writeOthers(RowResultListRetriever retriever);
  void writeOthers(List<RowResult> rows);
  void writeTotal(Long total);
  void writeMoreData(boolean moreData);
  void writeSchemaName(String schemaName);
  void writeScrollId(String scrollId);
  void writeRawJson(byte[] json);
  void writeError(String error);
  void beginErrorDetails();
  void writeErrorDetail(ErrorDetailResult errorDetail);
  void endErrorDetails();
  void writeProgress(double progress);
  void done();
}
