/*
 * Pairs a column number with the output field type of that column.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.addl.EventFieldType;

import java.beans.ConstructorProperties;

public class Column {
  private final int columnNo;
  private final EventFieldType outputFieldType;

  /**
   * Picks the column with the larger number and treats null as absent, so two nulls give null. On
   * a tie, such as 3 against 3, the second argument wins.
   */
  public static Column max(Column column1, Column column2) {
    if (column1 == null) {
      return column2;
    }
    if (column2 == null) {
      return column1;
    }

    if (column1.getColumnNo() > column2.getColumnNo()) {
      return column1;
    }

    return column2;
  }

  public int getColumnNo() {
    return columnNo;
  }

  public EventFieldType getOutputFieldType() {
    return outputFieldType;
  }

  @ConstructorProperties({"columnNo", "outputFieldType"})
  public Column(int columnNo, EventFieldType outputFieldType) {
    this.columnNo = columnNo;
    this.outputFieldType = outputFieldType;
  }
}
