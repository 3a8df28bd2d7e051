/*
 * Describes a single comparison of a value reference against a constant, read from and written to
 * JSON with the keys "left", "right" and "comparison" and tagged "compare".
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedConstantReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedCompareFilter implements SerializedFilter {
    private static final String COMPARISON_NAME = "comparison";

    private final SerializedValueReference leftSide;
    private final SerializedConstantReference rightSide;
    /**
     * Holds the operator as free text that nothing here checks, so any string, null included, is
     * accepted and left for the visitor to interpret.
     */
    private final String comparison;

    @JsonCreator
    public SerializedCompareFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedValueReference leftSide, @JsonProperty(RIGHT_SIDE_NAME)  SerializedConstantReference rightSide, @JsonProperty(COMPARISON_NAME) String comparison) {
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.comparison = comparison;
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedValueReference getLeftSide() {
        return leftSide;
    }

    @JsonProperty(RIGHT_SIDE_NAME)
    public SerializedConstantReference getRightSide() {
        return rightSide;
    }

    @JsonProperty(COMPARISON_NAME)
    public String getComparison() {
        return comparison;
    }

    /**
     * Routes to the visitor's overload for compare filters and passes the context through
     * unchanged.
     */
    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }


}
