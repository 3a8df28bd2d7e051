/*
 * Checks that DataTableJsonFormat writes a DataTable as JSON, with a fields list of named, typed
 * columns and a results list of rows, and that parseTable reads it back into an equal table. One
 * test covers a column of each scalar type plus a null cell. Another covers an unknown type name.
 * The last covers an array column and cells that arrive wrapped in one-element arrays.
 */
package com.appdynamics.analytics.framework.adql.results.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.results.frame.ADQLResultParsingException;
import com.appdynamics.analytics.framework.adql.results.frame.ColumnHeader;
import com.appdynamics.analytics.framework.adql.results.frame.DataElementFactory;
import com.appdynamics.analytics.framework.adql.results.frame.DataRow;
import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.google.common.collect.ImmutableList;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class DataTableJsonFormatTest {

    @Test
    void aTableSurvivesTheTripThroughJson() {
        // Five columns of different types and two rows; the second row's host is null, so the
        // round trip must keep a null cell.
        DataTable table = DataTable.fromRows(
            ImmutableList.of(ColumnHeader.of("host", EventFieldType.STRING), ColumnHeader.of("c", EventFieldType.NUMBER_INT),
                ColumnHeader.of("avg", EventFieldType.NUMBER_FLOAT), ColumnHeader.of("ok", EventFieldType.BOOLEAN),
                ColumnHeader.of("ts", EventFieldType.DATETIME)),
            ImmutableList.of(
                DataRow.newBuilder().addString("web1").addInt(3L).addFloat(1.5).addBoolean(true).addDateTimeValue(1000L).build(),
                DataRow.newBuilder().addString(null).addInt(7L).addFloat(2.0).addBoolean(false).addDateTimeValue(2000L).build()));

        String json = DataTableJsonFormat.asJsonString(table);
        // NUMBER_INT columns are written with the type name integer, and each row becomes a JSON
        // array in column order, with the date as its long value.
        assertTrue(json.contains("\"type\":\"integer\""), json);
        assertTrue(json.contains("[\"web1\",3,1.5,true,1000]"), json);

        // Parsing back must keep types, values and nullness: writing the parsed table again gives
        // identical JSON, and it equals the original with an equal hash code.
        DataTable back = DataTableJsonFormat.parseTable(json);
        assertEquals(EventFieldType.DATETIME, back.getColumnHeaders().get(4).getFieldType());
        assertEquals(Optional.of(7L), back.getRows().get(1).getColumnValue(1).asScalarDataElement().asLong());
        assertTrue(back.getRows().get(1).getColumnValue(0).asScalarDataElement().isNull());
        assertEquals(json, DataTableJsonFormat.asJsonString(back));
        assertEquals(table, back);
        assertEquals(table.hashCode(), back.hashCode());
        // A constant made from the null cell reports no output field type.
        assertNull(ConstantReference.of(back.getRows().get(1).getColumnValue(0)).getOutputFieldType());
    }

    @Test
    void anUnknownColumnTypeIsAParsingError() {
        // money is not a known type name, so reading the column header fails.
        assertThrows(ADQLResultParsingException.class, () -> DataTableJsonFormat.parseTable(
            "{\"fields\":[{\"field\":\"a\",\"type\":\"money\"}],\"results\":[]}"));
    }

    @Test
    void anArrayColumnAndWrappedCellsAreReadBack() {
        // One ARRAY column whose single cell holds the strings a and b.
        DataTable table = DataTable.fromRows(ImmutableList.of(ColumnHeader.of("tags", EventFieldType.ARRAY)),
            ImmutableList.of(DataRow.newBuilder().addDataElement(DataElementFactory.arrayType(ImmutableList.of(
                DataElementFactory.stringType("a"), DataElementFactory.stringType("b")))).build()));
        String json = DataTableJsonFormat.asJsonString(table);
        // For the array cell, both the JSON text and table equality survive the trip.
        assertEquals(json, DataTableJsonFormat.asJsonString(DataTableJsonFormat.parseTable(json)));
        assertEquals(table, DataTableJsonFormat.parseTable(json));

        // Each cell here is a one-element JSON array, and it is read back as the scalar inside.
        DataTable wrapped = DataTableJsonFormat.parseTable("{\"fields\":[{\"field\":\"host\",\"type\":\"string\"},"
            + "{\"field\":\"bytes\",\"type\":\"integer\"}],\"results\":[[[\"a\"],[6428949751]]]}");
        // 6428949751 is larger than an int can hold, so reading it back as a long checks that it
        // is not narrowed.
        assertEquals(Optional.of(6428949751L), wrapped.getRows().get(0).getColumnValue(1).asScalarDataElement().asLong());
        assertEquals(Optional.of("a"), wrapped.getRows().get(0).getColumnValue(0).asScalarDataElement().asString());
    }
}
