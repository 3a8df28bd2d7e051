/*
 * Holds two child filters as the conjunction node of a filter tree, written to JSON under "left"
 * and "right" and tagged "and" by the type name registered on SerializedFilter.
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedAndFilter implements SerializedFilter {
    private final SerializedFilter left;
    private final SerializedFilter right;

    @JsonCreator
    public SerializedAndFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedFilter left, @JsonProperty(RIGHT_SIDE_NAME) SerializedFilter right) {
        this.left = left;
        this.right = right;
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedFilter getLeft() {
        return left;
    }

    @JsonProperty(RIGHT_SIDE_NAME)
    public SerializedFilter getRight() {
        return right;
    }

    /**
     * Picks the visitor's and-filter overload by double dispatch, so any recursion into the two
     * children is left to the visitor.
     */
    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
