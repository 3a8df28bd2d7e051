/*
 * Two constants, left and right, carried together as one value reference. Both sides are required,
 * and each constant may still hold an absent value inside. It is passed to the visitor overload
 * for pairs.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

public class SerializedPairConstantReference implements SerializedValueReference {

    private static final String LEFT_NAME = "left";
    private static final String RIGHT_NAME = "right";

    private final SerializedConstantReference left;
    private final SerializedConstantReference right;

    @JsonCreator
    public SerializedPairConstantReference(@JsonProperty(LEFT_NAME) SerializedConstantReference left,
                                           @JsonProperty(RIGHT_NAME) SerializedConstantReference right) {
        // Rejects a missing side with NullPointerException, both when built in code and when read
        // from JSON.
        this.left = Preconditions.checkNotNull(left);
        this.right = Preconditions.checkNotNull(right);
    }

    /**
     * The literal key matches LEFT_NAME, and "right" below matches RIGHT_NAME, so reading and
     * writing use the same property names.
     */
    @JsonProperty("left")
    public SerializedConstantReference getLeft() {
        return this.left;
    }

    @JsonProperty("right")
    public SerializedConstantReference getRight() {
        return this.right;
    }

    @Override
    public <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
