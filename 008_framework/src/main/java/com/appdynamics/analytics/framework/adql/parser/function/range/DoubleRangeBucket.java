/*
 * Holds a numeric range with Double endpoints. Its factories pass null for an open side, and
 * single endpoints are converted to double constants.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

/**
 * A numeric range bucket; a null endpoint leaves that side unbounded.
 */
public class DoubleRangeBucket extends RangeBucket<Double> {

    public DoubleRangeBucket(Double from, Double to) {
        super(from, to);
    }

    public static DoubleRangeBucket forBoundedPair(Double from, Double to) {
        return new DoubleRangeBucket(from, to);
    }

    public static DoubleRangeBucket unboundedBelow(Double to) {
        return new DoubleRangeBucket(null, to);
    }

    public static DoubleRangeBucket unboundedAbove(Double from) {
        return new DoubleRangeBucket(from, null);
    }

    @Override
    public ConstantReference getEndpointAsConstantReference(Double endpoint) {
        // Unboxing means a null endpoint, which marks an unbounded side, must never reach this
        // method.
        return ConstantReference.of(endpoint.doubleValue());
    }
}
