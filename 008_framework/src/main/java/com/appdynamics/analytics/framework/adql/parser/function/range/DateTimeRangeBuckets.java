/*
 * Holds buckets that are already typed as date-times. The untyped and date-time views return the
 * same stored list, and asking for doubles throws. `asInputArguments` rebuilds argument form from
 * the buckets through the shared helper in `RangeBuckets`.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class DateTimeRangeBuckets extends RangeBuckets {

    private final List<DateTimeRangeBucket> dateTimeRangeBuckets;

    public DateTimeRangeBuckets(List<DateTimeRangeBucket> dateTimeRangeBuckets) {
        // Stored as an immutable copy, so the lists returned by the view methods cannot be changed
        // by callers.
        this.dateTimeRangeBuckets = ImmutableList.copyOf(dateTimeRangeBuckets);
    }

    @Override
    public List<? extends RangeBucket<?>> untypedBuckets() {
        return dateTimeRangeBuckets;
    }

    @Override
    public List<DoubleRangeBucket> doubleRangeBuckets() {
        // No conversion exists from date-time to numeric buckets. Asking for one is treated as an
        // illegal state rather than a parse error.
        throw new ADQLIllegalStateException("Unable to convert datetime range buckets to double");
    }

    @Override
    public List<DateTimeRangeBucket> dateTimeRangeBuckets() {
        return dateTimeRangeBuckets;
    }

    @Override
    public List<ValueReference> asInputArguments() {
        // Rebuilt on each call from the typed buckets. A lone boundary, stored as two open-ended
        // buckets, comes back as a single argument.
        return bucketsToInputArguments(dateTimeRangeBuckets);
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
        if (!(o instanceof DateTimeRangeBuckets)) {
            return false;
        }
        final DateTimeRangeBuckets other = (DateTimeRangeBuckets) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final java.lang.Object this$dateTimeRangeBuckets = this.dateTimeRangeBuckets;
        final java.lang.Object other$dateTimeRangeBuckets = other.dateTimeRangeBuckets;
        if (this$dateTimeRangeBuckets == null
            ? other$dateTimeRangeBuckets != null
            : !this$dateTimeRangeBuckets.equals(other$dateTimeRangeBuckets)) {
            return false;
        }
        return true;
    }

    @java.lang.SuppressWarnings("all")
    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof DateTimeRangeBuckets;
    }

    @Override
    @java.lang.SuppressWarnings("all")
    public int hashCode() {
        // Uses the same field as `equals`, so equal objects hash alike.
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $dateTimeRangeBuckets = this.dateTimeRangeBuckets;
        result = result * PRIME +
            ($dateTimeRangeBuckets == null ? 43 : $dateTimeRangeBuckets.hashCode());
        return result;
    }
}
