/*
 * Models a range whose `from` and `to` endpoints are optional; an absent endpoint means the range
 * is open on that side. Subclasses supply only how one endpoint becomes a `ConstantReference`.
 * `toConstantReference` and `toArgumentString` both render a half-open bucket as its single bound
 * and a bounded bucket as a pair.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

import java.util.Objects;
import java.util.Optional;

public abstract class RangeBucket<T> {

    protected final Optional<T> from;
    protected final Optional<T> to;

    /**
     * A null argument becomes an empty `Optional`, which makes that side unbounded.
     */
    protected RangeBucket(T from, T to) {
        this.from = Optional.ofNullable(from);
        this.to = Optional.ofNullable(to);
    }

    /**
     * Throws when the side is open, so callers should check `isUnboundedBelow` before calling.
     */
    public T getFrom() {
        if (from.isPresent()) {
            return from.get();
        }
        throw new IllegalStateException("Range bucket has no from value, it is unbounded below");
    }

    public T getTo() {
        if (to.isPresent()) {
            return to.get();
        }
        throw new IllegalStateException("Range bucket has no to value, it is unbounded above");
    }

    public boolean isBounded() {
        return from.isPresent() && to.isPresent();
    }

    public boolean isUnboundedAbove() {
        return !to.isPresent();
    }

    public boolean isUnboundedBelow() {
        return !from.isPresent();
    }

    /**
     * A half-open bucket becomes just its bound, so (,10) and (10,) both yield the constant 10. A
     * bucket with both sides open fails in `getTo`.
     */
    public ConstantReference toConstantReference() {
        if (isUnboundedBelow()) {
            return getEndpointAsConstantReference(getTo());
        } else if (isUnboundedAbove()) {
            return getEndpointAsConstantReference(getFrom());
        }
        return ConstantReference.forPair(getEndpointAsConstantReference(getFrom()),
            getEndpointAsConstantReference(getTo()));
    }

    public abstract ConstantReference getEndpointAsConstantReference(T endpoint);

    /**
     * Bounded buckets fall back to `toString`, so (10,20) renders as "(10,20)" while (,10) renders
     * as "10".
     */
    public String toArgumentString() {
        if (isUnboundedBelow()) {
            return getTo().toString();
        } else if (isUnboundedAbove()) {
            return getFrom().toString();
        }
        return toString();
    }

    @Override
    public String toString() {
        return "(" +
            (from.isPresent() ? from.get() : "") +
            "," + (to.isPresent() ? to.get() : "") +
            ")";
    }

    @java.lang.SuppressWarnings("all")
    @Override
    public int hashCode() {
        return Objects.hash(this.from, this.to);
    }

    @java.lang.SuppressWarnings("all")
    @Override
    public boolean equals(final java.lang.Object other) {
        if (this == other) {
            return true;
        }
        // Compares exact classes, so buckets of different subclasses with the same endpoints are
        // never equal.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final RangeBucket<?> rangeBucket = (RangeBucket<?>) other;
        return Objects.equals(this.to, rangeBucket.to) &&
            Objects.equals(this.from, rangeBucket.from);
    }
}
