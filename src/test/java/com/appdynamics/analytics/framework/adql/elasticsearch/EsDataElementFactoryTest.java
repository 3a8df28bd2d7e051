/*
 * Checks how raw values from a search response become typed data elements, guided by the schema's
 * field metadata, and how those elements are written as JSON. A schema with an object field
 * holding two typed children and a string field is built without validation. Each case then
 * converts a raw map or list against one field's metadata and compares the JSON text.
 */
package com.appdynamics.analytics.framework.adql.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchema;
import com.appdynamics.analytics.framework.addl.EventSchemaBuilder;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.results.json.JsonResultWriter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import org.junit.jupiter.api.Test;

class EsDataElementFactoryTest {

    @Test
    void elasticsearchValuesBecomeTypedDataElements() {
        // The non-validating builder accepts the nested children added below, which the default
        // flat hierarchy policy refuses when a schema is read from JSON.
        EventSchemaBuilder builder = EventSchemaBuilder.getNonValidatingBuilder("logs");
        // The parent object is added before its children, which fixes the order status then when
        // used for the written values.
        builder.addField(QualifiedName.singleName("req"), EventFieldType.OBJECT);
        // Declared as an integer, so the string "404" given below is written as the number 404,
        // without quotes.
        builder.addField(QualifiedName.of("req", "status"), EventFieldType.NUMBER_INT);
        builder.addField(QualifiedName.of("req", "when"), EventFieldType.DATETIME);
        builder.addField(QualifiedName.singleName("tags"), EventFieldType.STRING);
        EventSchema schema = builder.build();

        // Elasticsearch sends numbers as text at times; an object is written as its values in schema order
        assertEquals("[404,\"2024-01-01T00:00:00Z\"]", JsonResultWriter.writeAsJson(EsDataElementFactory.from(
            ImmutableMap.of("status", "404", "when", "2024-01-01T00:00:00Z"), schema.getFieldMetadata(QualifiedName.singleName("req")))).toString());
        // A list given for a string field becomes a JSON array, each element written as a string.
        assertEquals("[\"a\",\"b\"]", JsonResultWriter.writeAsJson(EsDataElementFactory.from(
            ImmutableList.of("a", "b"), schema.getFieldMetadata(QualifiedName.singleName("tags")))).toString());
    }
}
