/*
 * Tests a value reference against a list of constants, serialized under "left" and "values" and
 * tagged "list".
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedConstantReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SerializedListFilter implements SerializedFilter {
    private static final String VALUES_NAME = "values";

    private final SerializedValueReference leftSide;
    /**
     * The constructor stores the caller's list itself and the getter returns that same object, so
     * later changes to it show through; null or empty lists are not rejected.
     */
    private final List<SerializedConstantReference> values;

    @JsonCreator
    public SerializedListFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedValueReference leftSide, @JsonProperty(VALUES_NAME) List<SerializedConstantReference> values) {
        this.leftSide = leftSide;
        this.values = values;
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedValueReference getLeftSide() {
        return leftSide;
    }

    @JsonProperty(VALUES_NAME)
    public List<SerializedConstantReference> getValues() {
        return values;
    }

    /**
     * Sends the visitor to its list-filter overload with the context unchanged.
     */
    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
