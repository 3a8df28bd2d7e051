/*
 * Holds a datetime range whose endpoints may each be a Long of epoch milliseconds or a String, in
 * any combination. The factories cover all four bounded pairings and both open-ended forms,
 * passing null for the missing side. getEndpointAsConstantReference turns one endpoint into a
 * constant of the matching kind.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

/**
 * A datetime range bucket. Each endpoint is either epoch milliseconds (Long) or an already
 * validated date string; a null endpoint leaves that side unbounded.
 */
public class DateTimeRangeBucket extends RangeBucket<Object> {

    /**
     * The parameters are typed Object, so a caller using this constructor must itself keep each
     * endpoint a Long, a String or null, as the factories do.
     */
    public DateTimeRangeBucket(Object from, Object to) {
        super(from, to);
    }

    public static DateTimeRangeBucket forBoundedPair(Long from, Long to) {
        return new DateTimeRangeBucket(from, to);
    }

    public static DateTimeRangeBucket forBoundedPair(String from, String to) {
        return new DateTimeRangeBucket(from, to);
    }

    public static DateTimeRangeBucket forBoundedPair(Long from, String to) {
        return new DateTimeRangeBucket(from, to);
    }

    public static DateTimeRangeBucket forBoundedPair(String from, Long to) {
        return new DateTimeRangeBucket(from, to);
    }

    public static DateTimeRangeBucket unboundedBelow(Long to) {
        return new DateTimeRangeBucket(null, to);
    }

    public static DateTimeRangeBucket unboundedBelow(String to) {
        return new DateTimeRangeBucket(null, to);
    }

    public static DateTimeRangeBucket unboundedAbove(Long from) {
        return new DateTimeRangeBucket(from, null);
    }

    public static DateTimeRangeBucket unboundedAbove(String from) {
        return new DateTimeRangeBucket(from, null);
    }

    @Override
    public ConstantReference getEndpointAsConstantReference(Object endpoint) {
        // A Long is unboxed to a long constant; any other endpoint is cast to String, so an
        // endpoint of 1000L becomes a numeric constant and a date string becomes a string
        // constant.
        if (endpoint instanceof Long) {
            return ConstantReference.of((long) (Long) endpoint);
        }
        return ConstantReference.of((String) endpoint);
    }
}
