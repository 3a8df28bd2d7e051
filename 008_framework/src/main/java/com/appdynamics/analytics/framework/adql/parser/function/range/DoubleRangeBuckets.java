/*
 * Holds buckets that are already typed as doubles. The untyped and double views return the same
 * stored list, and asking for date-times throws. `asInputArguments` rebuilds argument form from
 * the buckets through the shared helper in `RangeBuckets`.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class DoubleRangeBuckets extends RangeBuckets {

    private final List<DoubleRangeBucket> doubleRangeBuckets;

    public DoubleRangeBuckets(List<DoubleRangeBucket> doubleRangeBuckets) {
        // Stored as an immutable copy, so the lists returned by the view methods cannot be changed
        // by callers.
        this.doubleRangeBuckets = ImmutableList.copyOf(doubleRangeBuckets);
    }

    @Override
    public List<? extends RangeBucket<?>> untypedBuckets() {
        return doubleRangeBuckets;
    }

    @Override
    public List<DoubleRangeBucket> doubleRangeBuckets() {
        return doubleRangeBuckets;
    }

    @Override
    public List<DateTimeRangeBucket> dateTimeRangeBuckets() {
        // No conversion exists from numeric to date-time buckets. Asking for one is treated as an
        // illegal state rather than a parse error.
        throw new ADQLIllegalStateException("Unable to convert double range buckets to datetime");
    }

    @Override
    public List<ValueReference> asInputArguments() {
        // Rebuilt on each call from the typed buckets. A lone boundary, stored as two open-ended
        // buckets, comes back as a single argument.
        return bucketsToInputArguments(doubleRangeBuckets);
    }

    /**
     * Equality depends only on the bucket list. Each bucket compares its class and both endpoints.
     */
    @java.lang.SuppressWarnings("all")
    @Override
    public boolean equals(final java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DoubleRangeBuckets)) {
            return false;
        }
        final DoubleRangeBuckets other = (DoubleRangeBuckets) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final java.lang.Object this$doubleRangeBuckets = this.doubleRangeBuckets;
        final java.lang.Object other$doubleRangeBuckets = other.doubleRangeBuckets;
        if (this$doubleRangeBuckets == null
            ? other$doubleRangeBuckets != null
            : !this$doubleRangeBuckets.equals(other$doubleRangeBuckets)) {
            return false;
        }
        return true;
    }

    @java.lang.SuppressWarnings("all")
    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof DoubleRangeBuckets;
    }

    @Override
    @java.lang.SuppressWarnings("all")
    public int hashCode() {
        // Uses the same field as `equals`, so equal objects hash alike.
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $doubleRangeBuckets = this.doubleRangeBuckets;
        result =
            result * PRIME + ($doubleRangeBuckets == null ? 43 : $doubleRangeBuckets.hashCode());
        return result;
    }
}
