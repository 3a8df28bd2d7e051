/*
 * Tests whether a referenced field is present, or absent when notExists is set; the field travels
 * under the "left" key and the flag under "notExists".
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedExistsFilter implements SerializedFilter {
    private static final String NOT_EXISTS_NAME = "notExists";

    private final SerializedValueReference field;
    /**
     * This flag is a primitive, so JSON without "notExists" yields false through Jackson's default
     * for missing primitives, which means a plain existence check.
     */
    private final boolean notExists;

    @JsonCreator
    public SerializedExistsFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedValueReference field, @JsonProperty(NOT_EXISTS_NAME) boolean notExists) {
        this.field = field;
        this.notExists = notExists;
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedValueReference getField() {
        return field;
    }

    @JsonProperty(NOT_EXISTS_NAME)
    public boolean isNotExists() {
        return notExists;
    }

    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
