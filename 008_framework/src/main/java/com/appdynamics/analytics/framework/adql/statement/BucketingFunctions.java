/*
 * Static factories for the bucketing functions of an aggregation query: terms grouping, numeric
 * and date-time ranges, and interval series. Each starts from a field name wrapped by
 * NameOnlyFieldReference. Every series variant funnels into the private series helper, which puts
 * the field before the constant arguments and builds a SeriesFunction from the positional list.
 * AggregationSelectClause.Builder calls these from its range, dateTimeRange, series and
 * dateTimeSeries methods.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.SeriesFunction;
import com.appdynamics.analytics.framework.adql.parser.function.TermsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.range.DateTimeRangeBucket;
import com.appdynamics.analytics.framework.adql.parser.function.range.DoubleRangeBucket;
import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class BucketingFunctions {
    private BucketingFunctions() {
    }

    /**
     * AggregationSelectClause.Builder does not call this; its groupingBy adds a plain field
     * instead.
     */
    public static AggregationFunction groupBy(final String field) {
        return TermsFunction.from(NameOnlyFieldReference.from(field));
    }

    /**
     * The bucket list passes through unchanged, and RangeFunction decides how the buckets are
     * read.
     */
    public static AggregationFunction range(final String field, final List<DoubleRangeBucket> range) {
        return RangeFunction.fromDoubleBuckets(NameOnlyFieldReference.from(field), range);
    }

    public static AggregationFunction dateTimeRange(final String field, final List<DateTimeRangeBucket> range) {
        return RangeFunction.fromDateTimeBuckets(NameOnlyFieldReference.from(field), range);
    }

    public static AggregationFunction series(final String field, final long interval) {
        return series(
                field,
                ImmutableList.of(ConstantReference.of(interval)));
    }

    /**
     * The bounds follow the interval in the argument list: series("t", 60, 0, 3600) gives t, 60,
     * 0, 3600.
     */
    public static AggregationFunction series(final String field, final long interval, final long minExtendedBound, final long maxExtendedBound) {
        return series(
                field,
                ImmutableList.of(
                        ConstantReference.of(interval),
                        ConstantReference.of(minExtendedBound),
                        ConstantReference.of(maxExtendedBound)));
    }

    /**
     * Produces the same SeriesFunction argument list as the matching series overload.
     */
    public static AggregationFunction dateTimeSeries(final String field, final long interval) {
        return series(
                field,
                ImmutableList.of(ConstantReference.of(interval)));
    }

    public static AggregationFunction dateTimeSeries(final String field, final long interval, final long minExtendedBound, final long maxExtendedBound) {
        return series(
                field,
                ImmutableList.of(
                        ConstantReference.of(interval),
                        ConstantReference.of(minExtendedBound),
                        ConstantReference.of(maxExtendedBound)));
    }

    /**
     * The field reference always comes first. The ImmutableList builder throws
     * NullPointerException on a null element.
     */
    private static AggregationFunction series(final String fieldPart, final List<ValueReference> args) {
        final ImmutableList<ValueReference> params = ImmutableList
                .<ValueReference>builder()
                .add(NameOnlyFieldReference.from(fieldPart))
                .addAll(args).build();

        return SeriesFunction.from(FunctionArguments.positionalOnly(params));
    }
}
