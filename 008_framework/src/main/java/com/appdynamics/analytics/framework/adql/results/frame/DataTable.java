/*
 * Holds query results column by column, with every column the same length, and converts between
 * row and column layouts. fromRows splits each row's values into one column builder per header and
 * passes the built columns to fromColumns, whose constructor checks the lengths and keeps an
 * immutable copy. getRows reverses this by filling one row builder per row index from every column
 * in order. The row count is read from the first column, so a table with no columns reports zero
 * rows.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A table of data columns that all have the same number of rows. The set of columns is fixed once constructed.
 */
@Getter
@EqualsAndHashCode
public class DataTable {
    /**
     * Column i lines up with position i of every row that getRows produces.
     */
    private final List<DataColumn> columns;

    private DataTable(Iterable<DataColumn> columns) {
        // The first column's length is the reference, and every column, including the first, must
        // match it; lengths 3, 3, 2 throw on the third column.
        int numRows = getNumRows(columns);
        for (DataColumn column : columns) {
            validateColumnSize(column, numRows);
        }
        this.columns = ImmutableList.copyOf(columns);
    }

    public static DataTable fromRows(List<ColumnHeader> columnHeaders, Iterable<DataRow> dataRows) {

        List<DataColumn.Builder> builders = columnHeaders.stream()
                .map(DataColumn::newBuilder)
                .collect(Collectors.toList());

        for (DataRow dataRow : dataRows) {
            // Every row must have exactly one value per header; a row of 2 values against 3
            // headers throws before any column is built.
            if (dataRow.size() != columnHeaders.size()) {
                throw new ADQLIllegalStateException(String.format("Could not create DataTable, expected [%s] columns " +
                                "in row: [%s]",
                        columnHeaders.size(), dataRow));
            }
            // Value i goes to the builder for header i, so row order becomes element order within
            // each column; with no rows, every column is built empty.
            for (int i = 0; i < dataRow.size(); i++) {
                builders.get(i).addElement(dataRow.getColumnValue(i));
            }
        }
        return fromColumns(builders.stream()
                .map(DataColumn.Builder::build)
                .collect(Collectors.toList()));
    }

    public static DataTable fromColumns(Iterable<DataColumn> columns) {
        return new DataTable(columns);
    }

    public static DataTable empty() {
        return new DataTable(ImmutableList.of());
    }

    /**
     * Transposes the columns: with 2 columns of 3 values, 3 row builders are created, and each
     * gets its column-0 value and then its column-1 value at that index.
     */
    public List<DataRow> getRows() {
        ImmutableList.Builder<DataRow.DataRowBuilder> dataRows = ImmutableList.builder();
        int size = getNumRows();
        for (int i = 0; i < size; i++) {
            dataRows.add(DataRow.newBuilder());
        }

        List<DataRow.DataRowBuilder> result = dataRows.build();

        for (DataColumn column : columns) {
            // The constructor made all column lengths equal, so index i always has a row builder.
            for (int i = 0; i < column.getDataElements().size(); i++) {
                result.get(i).addDataElement(column.getDataElements().get(i));
            }
        }
        return result.stream()
                .map(DataRow.DataRowBuilder::build)
                .collect(Collectors.toList());
    }

    public List<DataColumn> getColumns() {
        return columns;
    }

    public DataColumn getColumn(int columnIndex) {
        // Negative indexes and indexes at or past the column count both throw, rather than raising
        // an index exception.
        if (columnIndex >= 0 && columnIndex < columns.size()) {
            return columns.get(columnIndex);
        }
        throw new ADQLIllegalStateException(String.format("No column at index [%s]", columnIndex));
    }

    public List<ColumnHeader> getColumnHeaders() {
        return columns.stream().map(DataColumn::getColumnHeader).collect(Collectors.toList());
    }

    public int getNumRows() {
        return getNumRows(columns);
    }

    private static int getNumRows(Iterable<DataColumn> columns) {
        // Uses the first column only, because the constructor guarantees all columns share its
        // length.
        return Iterables.isEmpty(columns) ? 0 : columns.iterator().next().getDataElements().size();
    }

    private static void validateColumnSize(DataColumn result, int numRows) {
        if (result.numRows() != numRows) {
            throw new ADQLIllegalStateException("Columns must all have the same length");
        }
    }
}
