/*
 * Bounds a value reference between two constants, each end flagged inclusive or not, serialized
 * under "left", "lower", "upper", "lowerInclusive" and "upperInclusive". Instances come either
 * from Jackson through the private creator constructor or from code through newBuilder and the
 * nested builder's build(), and both paths end in the same null checks. The filter only carries
 * the bounds and flags; the comparisons they imply are decided by the visitor.
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedConstantReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

public class SerializedRangeFilter implements SerializedFilter {
    private static final String LOWER_NAME = "lower";
    private static final String UPPER_NAME = "upper";
    private static final String LOWER_INCLUSIVE_NAME = "lowerInclusive";
    private static final String UPPER_INCLUSIVE_NAME = "upperInclusive";

    private final SerializedValueReference leftSide;
    private final SerializedConstantReference lower;
    private final SerializedConstantReference upper;
    private final boolean lowerInclusive;
    private final boolean upperInclusive;

    /**
     * Private, so outside code must go through the builder, while Jackson can still call it
     * through the JsonCreator annotation.
     */
    @JsonCreator
    private SerializedRangeFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedValueReference leftSide,
                                  @JsonProperty(LOWER_NAME) SerializedConstantReference lower,
                                  @JsonProperty(UPPER_NAME) SerializedConstantReference upper,
                                  @JsonProperty(LOWER_INCLUSIVE_NAME) boolean lowerInclusive,
                                  @JsonProperty(UPPER_INCLUSIVE_NAME) boolean upperInclusive) {
        // Guava's checkNotNull throws NullPointerException on null, so JSON missing "left",
        // "lower" or "upper", or a builder lacking any of them, fails here rather than later in a
        // visitor.
        this.leftSide = Preconditions.checkNotNull(leftSide);
        this.lower = Preconditions.checkNotNull(lower);
        this.upper = Preconditions.checkNotNull(upper);
        // The flags are primitives, and an absent JSON flag reaches here as false, giving an
        // exclusive end.
        this.lowerInclusive = Preconditions.checkNotNull(lowerInclusive);
        this.upperInclusive = Preconditions.checkNotNull(upperInclusive);
    }

    public static SerializedRangeFilterBuilder newBuilder() {
        return new SerializedRangeFilterBuilder();
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedValueReference getLeftSide() {
        return leftSide;
    }

    @JsonProperty(LOWER_NAME)
    public SerializedConstantReference getLower() {
        return lower;
    }

    @JsonProperty(UPPER_NAME)
    public SerializedConstantReference getUpper() {
        return upper;
    }

    @JsonProperty(LOWER_INCLUSIVE_NAME)
    public boolean isLowerInclusive() {
        return lowerInclusive;
    }

    @JsonProperty(UPPER_INCLUSIVE_NAME)
    public boolean isUpperInclusive() {
        return upperInclusive;
    }

    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }

    /**
     * Mutable, chainable collector for the constructor's arguments; each setter overwrites the
     * previous value and returns the same builder.
     */
    public static class SerializedRangeFilterBuilder {
        private SerializedValueReference leftSide;
        private SerializedConstantReference lower;
        private SerializedConstantReference upper;
        /**
         * Unset flags stay false, so a builder given left, lower, upper and only
         * setLowerInclusive(true) builds a filter with lowerInclusive true and upperInclusive
         * false.
         */
        private boolean lowerInclusive;
        private boolean upperInclusive;

        public SerializedRangeFilterBuilder setLeftSide(SerializedValueReference leftSide) {
            this.leftSide = leftSide;
            return this;
        }

        public SerializedRangeFilterBuilder setLower(SerializedConstantReference lower) {
            this.lower = lower;
            return this;
        }

        public SerializedRangeFilterBuilder setUpper(SerializedConstantReference upper) {
            this.upper = upper;
            return this;
        }

        public SerializedRangeFilterBuilder setLowerInclusive(boolean lowerInclusive) {
            this.lowerInclusive = lowerInclusive;
            return this;
        }

        public SerializedRangeFilterBuilder setUpperInclusive(boolean upperInclusive) {
            this.upperInclusive = upperInclusive;
            return this;
        }

        /**
         * May be called repeatedly, each call building a new filter from the current fields, and
         * throws if left, lower or upper was never set.
         */
        public SerializedRangeFilter build() {
            return new SerializedRangeFilter(leftSide, lower, upper, lowerInclusive, upperInclusive);
        }
    }
}
