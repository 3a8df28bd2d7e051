/*
 * Disjunction node shaped like the and filter, with two child filters under "left" and "right",
 * distinguished in JSON only by the "or" type name.
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedOrFilter implements SerializedFilter {
    private final SerializedFilter left;
    private final SerializedFilter right;

    @JsonCreator
    public SerializedOrFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedFilter left, @JsonProperty(RIGHT_SIDE_NAME) SerializedFilter right) {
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
     * Dispatches to the visitor's or-filter overload, so a visitor that treats and and or alike
     * still receives them through separate methods.
     */
    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
