package com.appdynamics.analytics.framework.adql.parser.function.range;

import java.beans.ConstructorProperties;
import java.util.Objects;

/**
 * POJO for use in representing the end point of a range, range endpoint is also unbounded class that represents
 * intervals which never stop, like, (-inf, 3]
 */
public class RangeEndPoint<T> {

    /**
     * The unbounded range.
     */
    private static final RangeEndPoint<Object> UNBOUNDED = new RangeEndPoint<>(null, Bounding.UNBOUNDED);

    private final T value;
    private final Bounding bounding;

    /**
     * Create a new range endpoint bound to a value.
     * @param value Value to bind to.
     * @param <T> Type of the value.
     * @return The new range endpoint.
     */
    public static <T> RangeEndPoint<T> bounded(T value) {
        // A bounded endpoint can hold null. bounded(null) still differs from unbounded() under
        // equals, because the bounding differs.
        return new RangeEndPoint<>(value, Bounding.BOUNDED);
    }

    /**
     * Get the shared range endpoint that is unbounded.
     * @param <T> Type of the value.
     * @return The unbounded range endpoint.
     */
    public static <T> RangeEndPoint<T> unbounded() {
        // Every call returns the same shared instance. The unchecked cast works because that
        // instance holds only a null value.
        return (RangeEndPoint<T>) UNBOUNDED;
    }

    /**
     * Get if this range endpoint is finite.
     * @return True if finite.
     */
    public boolean isBounding() {
        return this.bounding == Bounding.BOUNDED;
    }

    /**
     * Hash code based on bounding and value.
     * @return Hash code.
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal endpoints hash alike.
        return Objects.hash(this.value, this.bounding);
    }

    /**
     * Check equality.
     *
     * @param o Object to compare against.
     * @return True if equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final RangeEndPoint<?> rangeEndPoint = (RangeEndPoint<?>) o;
        // Endpoints are equal only when both the bounding and the value match. The value's own
        // equals decides the second part.
        return Objects.equals(this.bounding, rangeEndPoint.bounding) &&
                Objects.equals(this.value, rangeEndPoint.value);
    }

    /**
     * Custom toString representation.
     * @return toString implementation.
     */
    @Override
    public String toString() {
        // An unbounded endpoint renders as an empty string; a bounded one renders as its value's
        // toString.
        return this.isBounding() ? this.value.toString() : "";
    }

    /**
     * Get the value.
     * @return Returns the value.
     */
    public T getValue() {
        return this.value;
    }

    /**
     * Gets the bounding.
     * @return Returns the bounding.
     */
    public Bounding getBounding() {
        return this.bounding;
    }

    /**
     * Constructor with attributes.
     * @param value Value.
     * @param bounding Bounding.
     */
    @ConstructorProperties({"value", "bounding"})
    protected RangeEndPoint(T value, Bounding bounding) {
        // Protected, so outside code creates endpoints through bounded() and unbounded().
        this.value = value;
        this.bounding = bounding;
    }

    /**
     * Enum of the bounding.
     */
    protected enum Bounding {
        BOUNDED,
        UNBOUNDED
    }
}
