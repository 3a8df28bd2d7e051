/*
 * A binary expression node. It holds a left operand, an operator string and a right operand, each
 * operand being any SerializedValueReference, so expressions can nest, e.g. (a + 1) * b. All three
 * parts are required, and the checks also run when Jackson builds the object from the JSON keys
 * left, operator and right. The operator is kept as plain text, and its meaning is left to whoever
 * visits the node.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

public class SerializedExpressionReference implements SerializedValueReference {

    private static final String LEFT_NAME = "left";
    private static final String RIGHT_NAME = "right";
    private static final String OPERATOR_NAME = "operator";

    private final SerializedValueReference left;
    private final String operator;
    private final SerializedValueReference right;

    @JsonCreator
    public SerializedExpressionReference(@JsonProperty(LEFT_NAME) SerializedValueReference left,
                                         @JsonProperty(OPERATOR_NAME) String operator,
                                         @JsonProperty(RIGHT_NAME) SerializedValueReference right) {
        // checkNotNull returns its argument, so each part is checked and assigned in one step; a
        // null part fails with NullPointerException.
        this.left = Preconditions.checkNotNull(left);
        this.operator = Preconditions.checkNotNull(operator);
        this.right = Preconditions.checkNotNull(right);
    }

    @JsonProperty(LEFT_NAME)
    public SerializedValueReference getLeft() {
        return left;
    }

    @JsonProperty(RIGHT_NAME)
    public SerializedValueReference getRight() {
        return right;
    }

    @JsonProperty(OPERATOR_NAME)
    public String getOperator() {
        return operator;
    }

    @Override
    public <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
