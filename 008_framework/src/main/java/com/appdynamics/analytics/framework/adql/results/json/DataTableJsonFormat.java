package com.appdynamics.analytics.framework.adql.results.json;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.results.frame.ADQLResultParsingException;
import com.appdynamics.analytics.framework.adql.results.frame.ColumnHeader;
import com.appdynamics.analytics.framework.adql.results.frame.DataRow;
import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.framework.adql.results.frame.ResultWriter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.google.common.collect.ImmutableList;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Converts {@link DataTable} objects to and from their JSON form.
 * <p>
 * Data is sent back in an array of arrays, however, the contents of the arrays may vary:
 * <ul>
 * <li>arrays can be nested, but the columns have a single data type, so a single column may have structure [[3]] or [[[3, 3]]]</li>
 * </ul>
 */
public final class DataTableJsonFormat {
    /**
     * This mapper is shared by the readers below and by asJsonString.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * This reader must be created before the configure call on the next line. configure changes
     * OBJECT_MAPPER itself, and a reader keeps the settings it was created with. Created in this
     * order, parseTable still fails on unknown properties while the ADQL reader ignores them.
     */
    private static final ObjectReader RESULT_READER = OBJECT_MAPPER.readerFor(JsonResult.class);
    private static final ObjectReader ADQL_QUERY_RESULT_READER =
            OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readerFor(JsonResult.class);

    @SuppressWarnings("UnusedDeclaration")
    private DataTableJsonFormat() {
    }

    /**
     * Parse string in the format of the serialized DataTable JSON format:
     * <pre>
     * {
     *   fields: [
     *           F1...
     *          ],
     *   results: [
     *             [...r0c0, ...r0c1],
     *             [...r1c0, ...r1c1]
     *            ]
     * }
     * </pre>
     * Where:
     *  F(*) corresponds to a serialized form of {@link ColumnHeader}
     *  r(row index)(column index) corresponds to the value of that cell
     */
    public static DataTable parseTable(String jsonResultTable) {
        // Strict: a top-level property other than "fields" or "results" fails the parse.
        return mapJsonToDataTable(jsonResultTable, RESULT_READER);
    }

    /**
     * Parse result of an ADQL query into an {@link DataTable}.
     * The ADQL endpoint provides only a subset of the serialized DataTable JSON format.
     * <p>
     * Unused fields are ignored.
     * <p>
     * Format:
     *  <pre>
     *{
     *    "aggregates": null,
     *    "columns": ["str1", "str2", "str3", "in64total"],
     *    "events": "sample-events",
     *    "field_map": [
     *      [
     *        "str1",
     *        "S"
     *      ],
     *      [
     *        "str2",
     *        "S"
     *      ],
     *      [
     *        "str3",
     *        "S"
     *      ],
     *      [
     *        "in64total",
     *        "I"
     *      ]
     *   ],
     *    "fields": [{"label": "str1", "type": "string", "field": "str1"}],
     *    "modifiable": true,
     *    "num_rows": 4,
     *    "query": {
     *      "q": "select str1, str2, str3, in64total group by str1 limit 100",
     *      "start": 1468215600000,
     *      "end": 1468216500000
     *    },
     *    "ready": true,
     *    "results": [
     *      [
     *        ["a"],
     *        ["a"],
     *        ["b"],
     *        ["a"],
     *        [6428949751]
     *      ]
     *      . . .
     *    ],
     *    "total_rows": null
     *  }
     * </pre>
     */
    public static DataTable extractFromAdqlResult(String jsonResultTable) {
        // Lenient: the extra ADQL properties such as "columns" or "query" are skipped.
        return mapJsonToDataTable(jsonResultTable, ADQL_QUERY_RESULT_READER);
    }

    /**
     * Parse result of an ADQL query into an {@link DataTable}.
     * The ADQL endpoint provides only a subset of the serialized DataTable JSON format.
     * <p>
     * Unused fields are ignored.
     * <p>
     * See {@link DataTableJsonFormat#extractFromAdqlResult(String)} for format description
     */
    public static DataTable extractFromAdqlResult(JsonNode adqlResult) {
        // This uses the same lenient reader as the String overload.
        return mapJsonNodeToDataTable(adqlResult);
    }

    public static String asJsonString(DataTable dataTable) {
        try {
            return OBJECT_MAPPER.writeValueAsString(JsonResult.from(dataTable));
        } catch (JsonProcessingException exception) {
            // Serialization failures are reported as an illegal state, while read failures in the
            // methods below become ADQLResultParsingException.
            throw new ADQLIllegalStateException("Failed to serialize ADQL result", exception);
        }
    }

    private static DataTable mapJsonToDataTable(String jsonTable, ObjectReader reader) {
        try {
            final JsonResult jsonResult = reader.readValue(jsonTable);
            return jsonResult.toTable();
        } catch (IOException exception) {
            throw new ADQLResultParsingException("Failed to deserialize ADQL result", exception);
        }
    }

    private static DataTable mapJsonNodeToDataTable(JsonNode jsonNode) {
        try {
            return ADQL_QUERY_RESULT_READER.<JsonResult>readValue(jsonNode).toTable();
        } catch (IOException exception) {
            throw new ADQLResultParsingException("Failed to deserialize ADQL result", exception);
        }
    }

    /**
     * This is the wire shape of a table: the column headers plus rows of raw cell values in header
     * order.
     */
    private static class JsonResult {
        @JsonProperty("fields")
        private final List<SerializedColumnHeader> fields;
        @JsonProperty("results")
        private final List<List<Object>> results;


        /**
         * Jackson binds the JSON properties to these constructor parameters by name.
         */
        @ConstructorProperties({"fields", "results"})
        public JsonResult(final List<SerializedColumnHeader> fields, final List<List<Object>> results) {
            this.fields = fields;
            this.results = results;
        }

        /**
         * Every row is parsed against the same header list, cell i against header i.
         */
        public DataTable toTable() {
            final List<ColumnHeader> columnHeaders = SerializedColumnHeader.getColumnHeaders(fields);
            final List<DataRow> rows = results.stream()
                                      .map(row -> DataElementParser.parseDataRowObjectsAsArrays(row, columnHeaders))
                                      .collect(Collectors.toList());
            return DataTable.fromRows(columnHeaders, rows);
        }

        /**
         * Writing a table turns each row back into nested lists by replaying it through
         * ObjectValueExtractor.
         */
        public static JsonResult from(DataTable dataTable) {
            return new JsonResult(SerializedColumnHeader.serialize(dataTable.getColumnHeaders()),
                                  ObjectValueExtractor.extractObjects(dataTable.getRows()));
        }

        public List<SerializedColumnHeader> getFields() {
            return fields;
        }

        public List<List<Object>> getResults() {
            return results;
        }
    }

    /**
     * Null label and aggregation values and empty child lists are left out of the output. A scalar
     * column therefore has no "fields" key, and fromJson reads that back as an empty list.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private static class SerializedColumnHeader {
        @JsonProperty("field")
        private final String name;
        @JsonProperty("label")
        private final String label;
        @JsonProperty("type")
        private final String type;
        @JsonProperty("aggregation")
        private final String aggregationType;
        @JsonProperty("fields")
        private final List<SerializedColumnHeader> childColumnHeaders;

        public SerializedColumnHeader(String name, String label, String type, String aggregationType,
                                      List<SerializedColumnHeader> childColumnHeaders) {
            this.name = name;
            this.label = label;
            this.type = type;
            this.aggregationType = aggregationType;
            this.childColumnHeaders = childColumnHeaders;
        }

        /**
         * Child headers are serialized recursively, to any depth.
         */
        public static SerializedColumnHeader serialize(ColumnHeader header) {
            final List<SerializedColumnHeader> childColumnHeaders = serialize(header.getChildColumnHeaders());
            return new SerializedColumnHeader(header.getFieldName(), header.getLabel().orElse(null),
                    header.getFieldType().getFieldTypeLabel(), header.getAggregationType().orElse(null),
                    childColumnHeaders);
        }

        public static List<SerializedColumnHeader> serialize(List<ColumnHeader> headers) {
            return headers.stream()
                    .map(SerializedColumnHeader::serialize)
                    .collect(Collectors.toList());
        }

        /**
         * This keeps Jackson from writing the getter out as a "columnHeader" property.
         */
        @JsonIgnore
        public ColumnHeader getColumnHeader() {
            // A null label or aggregation becomes Optional.empty().
            return new ColumnHeader(name, Optional.ofNullable(label), EventFieldType.getTypeFromName(type),
                    Optional.ofNullable(aggregationType), getColumnHeaders(childColumnHeaders));
        }

        @JsonIgnore
        public static List<ColumnHeader> getColumnHeaders(List<SerializedColumnHeader> headers) {
            return headers.stream()
                    .map(SerializedColumnHeader::getColumnHeader)
                    .collect(Collectors.toList());
        }

        /**
         * Jackson uses this factory when reading. Replacing null children with an empty list keeps
         * the recursive getColumnHeaders call from hitting a null list.
         */
        @SuppressWarnings("UnusedDeclaration")
        @JsonCreator
        private static SerializedColumnHeader fromJson(@JsonProperty("field") String name,
                                                       @JsonProperty("label") String label,
                                                       @JsonProperty("type") String type,
                                                       @JsonProperty("aggregation") String aggregationType,
                                                       @JsonProperty("fields") List<SerializedColumnHeader> childHeaders) {
            // we allow child headers to be null without failing
            final List<SerializedColumnHeader> nonNullHeaders = childHeaders == null ? ImmutableList.of() : childHeaders;
            return new SerializedColumnHeader(name, label, type, aggregationType, nonNullHeaders);
        }
    }

    /**
     * Rebuilds nested lists from the begin, value and end callbacks. arrayStack holds the arrays
     * that are currently open, innermost last. A value written while no array is open has no list
     * to go into.
     */
    private static class ObjectValueExtractor implements ResultWriter {

        private final List<List<Object>> rows = new ArrayList<>();
        private final LinkedList<List<Object>> arrayStack = new LinkedList<>();

        public ObjectValueExtractor() {
        }

        /**
         * One extractor is shared across all rows. Each row must balance its begin and end calls,
         * or the next row would nest inside the previous one.
         */
        public static List<List<Object>> extractObjects(Iterable<DataRow> rows) {
            final ObjectValueExtractor objectValueExtractor = new ObjectValueExtractor();
            for (DataRow row : rows) {
                row.writeTo(objectValueExtractor);
            }
            // This returns the extractor's own list, not a copy.
            return objectValueExtractor.rows;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void beginResult() {
            final List<Object> newArray = new ArrayList<>();
            if (arrayStack.isEmpty()) {
                // We're at the top level, which is a row of differently typed "arrays"
                rows.add(newArray);
            } else {
                // A nested begin adds the new list to the array that is currently open.
                arrayStack.peekLast().add(newArray);
            }
            arrayStack.addLast(newArray);
        }

        @Override
        public void writeValue(Boolean value) {
            addToArray(value);
        }

        @Override
        public void writeValue(Double value) {
            addToArray(value);
        }

        @Override
        public void writeValue(Long value) {
            addToArray(value);
        }

        @Override
        public void writeValue(String value) {
            addToArray(value);
        }

        @Override
        public void writeNull() {
            addToArray(null);
        }

        @Override
        public void endResult() {
            arrayStack.removeLast();
        }

        private void addToArray(Object value) {
            arrayStack.peekLast().add(value);
        }
    }
}
