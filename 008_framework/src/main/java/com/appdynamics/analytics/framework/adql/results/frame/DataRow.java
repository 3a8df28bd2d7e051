/*
 * Holds one result row as an immutable list of column values, addressed by position, and writes it
 * to a ResultWriter as one framed result. The builder collects values through typed add methods
 * that go through DataElementFactory, and build copies them into a new row.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class DataRow {
  private final List<DataElement> columnValues;

  public DataRow(List<DataElement> columnValues) {
    this.columnValues = ImmutableList.copyOf(columnValues);
  }

  public static DataRowBuilder newBuilder() {
    return new DataRowBuilder();
  }

  public int size() {
    return columnValues.size();
  }

  public void writeTo(ResultWriter writer) {
    // beginResult and endResult frame the values, which are written in column order; array values
    // inside the row add frames of their own.
    writer.beginResult();
    for (DataElement columnValue : columnValues) {
      columnValue.writeValue(writer);
    }
    writer.endResult();
  }

  public DataElement getColumnValue(int columnIndex) {
    // Index is zero-based; an index out of range throws IndexOutOfBoundsException from the list.
    return columnValues.get(columnIndex);
  }

  @Override
  public String toString() {
    return columnValues.toString();
  }

  public static class DataRowBuilder {
    private final List<DataElement> elements = new ArrayList<>();

    private DataRowBuilder() {

    }

    public DataRowBuilder addDataElement(DataElement dataElement) {
      elements.add(dataElement);
      return this;
    }

    /**
     * Both addInt overloads produce the same kind of int element, since intType accepts any
     * Number.
     */
    public DataRowBuilder addInt(Integer value) {
      return addDataElement(DataElementFactory.intType(value));
    }

    public DataRowBuilder addInt(Long value) {
      return addDataElement(DataElementFactory.intType(value));
    }

    public DataRowBuilder addFloat(Number value) {
      return addDataElement(DataElementFactory.floatType(value));
    }

    public DataRowBuilder addString(String value) {
      return addDataElement(DataElementFactory.stringType(value));
    }

    public DataRowBuilder addBoolean(Boolean value) {
      return addDataElement(DataElementFactory.booleanType(value));
    }

    public DataRowBuilder addDateTimeValue(Long value) {
      return addDataElement(DataElementFactory.dateTimeType(value));
    }

    public DataRow build() {
      // The row copies the list, so adding to the builder after build does not change rows already
      // built.
      return new DataRow(elements);
    }

  }
}
