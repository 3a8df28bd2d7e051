/*
 * A constant scalar in a serialized value-reference tree, possibly absent. The value is written to
 * the "value" property through JsonResultWriter. It is read back through JsonDataElementFactory,
 * and a JSON null maps to an empty value.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.appdynamics.analytics.framework.adql.results.frame.ScalarDataElement;
import com.appdynamics.analytics.framework.adql.results.json.JsonDataElementFactory;
import com.appdynamics.analytics.framework.adql.results.json.JsonResultWriter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

public class SerializedConstantReference implements SerializedValueReference {

    private static final String VALUE_NAME = "value";
    private final ScalarDataElement value;

    public SerializedConstantReference(ScalarDataElement element) {
        value = element;
    }

    @JsonCreator
    private SerializedConstantReference(@JsonProperty(VALUE_NAME) JsonNode value) {
        this.value = value.isNull() ? null : JsonDataElementFactory.scalarType(value);
    }

    /**
     * Hidden from Jackson so the Optional is not serialized; the private getSerializedValue below
     * supplies the "value" property instead.
     */
    @JsonIgnore
    public Optional<ScalarDataElement> getValue() {
        return Optional.ofNullable(value);
    }

    @JsonProperty(VALUE_NAME)
    private JsonNode getSerializedValue() {
        // Mirrors the creator: an absent value is written as null, otherwise as the JSON form of
        // the scalar.
        return value == null ? null : JsonResultWriter.writeAsJson(value);
    }

    @Override
    public <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
