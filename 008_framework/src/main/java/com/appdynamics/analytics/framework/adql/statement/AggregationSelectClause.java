/*
 * Builds the select list of an aggregation query from grouping fields, bucketing functions (ranges
 * and series) and metric aggregations, kept as one list of SelectField entries in the order the
 * builder methods are called. Every named helper gets its function from BucketingFunctions or
 * AggregationFunctions, then calls bucketingByAliased or addAggregationAliased, and both of these
 * append a function field. groupingBy and filter append a plain named field instead. build freezes
 * the list into an immutable copy, and toBuilder starts a new builder seeded with that list, so a
 * built clause can be extended without changing it.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.range.DateTimeRangeBucket;
import com.appdynamics.analytics.framework.adql.parser.function.range.DoubleRangeBucket;
import com.google.common.collect.ImmutableList;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

/**
 * Collect the GROUP BY and AGGREGATION functions that make up... AGGREGATION!
 */
@Getter
public class AggregationSelectClause implements SelectOrBuilder {
    /**
     * Immutable once built, because build passes in an ImmutableList copy. The Lombok getter
     * returns this list directly, which satisfies SelectOrBuilder.
     */
    private final List<SelectField> selectFields;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies the current fields into a fresh builder; later calls append after them.
     */
    public Builder toBuilder() {
        return newBuilder().addAggregationSelectClause(this);
    }

    private AggregationSelectClause(final List<SelectField> selectFields) {
        this.selectFields = selectFields;
    }

    @Accessors(chain = true)
    public static class Builder implements SelectOrBuilder {
        /**
         * Mutable and in call order. build and Statement.Builder.addAllSelectFields keep this
         * order, so entries added first stay first.
         */
        List<SelectField> selectFields = new ArrayList<>();

        @Override
        public List<SelectField> getSelectFields() {
            // Returns a snapshot, so Statement.Builder can read fields from an unbuilt builder,
            // and later additions do not reach what it copied.
            return ImmutableList.copyOf(selectFields);
        }

        public Builder addAggregationSelectClause(AggregationSelectClause aggregationSelectClause) {
            // Appends rather than replaces, so merging two clauses concatenates their fields,
            // duplicates included.
            selectFields.addAll(aggregationSelectClause.getSelectFields());
            return this;
        }

        /**
         * The range overloads pass the bucket list unchanged, through BucketingFunctions, to
         * RangeFunction; no alias is attached.
         */
        public Builder range(final String field, final List<DoubleRangeBucket> range) {
            return bucketingBy(BucketingFunctions.range(field, range));
        }

        public Builder dateTimeRange(final String field, final List<DateTimeRangeBucket> range) {
            return bucketingBy(BucketingFunctions.dateTimeRange(field, range));
        }

        /**
         * The two-argument form passes only the interval. The four-argument form adds the minimum
         * and maximum extended bounds as further positional arguments.
         */
        public Builder series(final String field, final long interval) {
            return bucketingBy(BucketingFunctions.series(field, interval));
        }

        public Builder series(final String field, final long interval, final long minExtendedBound, final long maxExtendedBound) {
            return bucketingBy(BucketingFunctions.series(field, interval, minExtendedBound, maxExtendedBound));
        }

        /**
         * Goes through BucketingFunctions.dateTimeSeries, which builds the same positional
         * argument list as series.
         */
        public Builder dateTimeSeries(final String field, final long interval) {
            return bucketingBy(BucketingFunctions.dateTimeSeries(field, interval));
        }

        public Builder dateTimeSeries(final String field, final long interval, final long minExtendedBound, final long maxExtendedBound) {
            return bucketingBy(BucketingFunctions.dateTimeSeries(field, interval, minExtendedBound, maxExtendedBound));
        }

        /**
         * The aliased overloads mirror the ones above but call bucketingByAliased with the given
         * alias, which SelectField.getAlias later returns as an Optional.
         */
        public Builder range(final String field, final List<DoubleRangeBucket> range, final String alias) {
            return bucketingByAliased(BucketingFunctions.range(field, range), alias);
        }

        public Builder dateTimeRange(final String field, final List<DateTimeRangeBucket> range, final String alias) {
            return bucketingByAliased(BucketingFunctions.dateTimeRange(field, range), alias);
        }

        public Builder series(final String field, final long interval, final String alias) {
            return bucketingByAliased(BucketingFunctions.series(field, interval), alias);
        }

        public Builder series(final String field, final long interval, final long minExtendedBound, final long maxExtendedBound, final String alias) {
            return bucketingByAliased(BucketingFunctions.series(field, interval, minExtendedBound, maxExtendedBound), alias);
        }

        public Builder dateTimeSeries(final String field, final long interval, final String alias) {
            return bucketingByAliased(BucketingFunctions.dateTimeSeries(field, interval), alias);
        }

        public Builder dateTimeSeries(final String field, final long interval, final long minExtendedBound, final long maxExtendedBound, final String alias) {
            return bucketingByAliased(BucketingFunctions.dateTimeSeries(field, interval, minExtendedBound, maxExtendedBound), alias);
        }

        /**
         * Adds the name as a plain field entry with no alias and no function. Unlike
         * BucketingFunctions.groupBy, it creates no terms function.
         */
        public Builder groupingBy(final String field) {
            selectFields.add(SelectField.of(field));
            return this;
        }

        /**
         * A null alias leaves getAlias empty.
         */
        public Builder bucketingBy(final AggregationFunction func) {
            return bucketingByAliased(func, null);
        }

        /**
         * Stored exactly like addAggregationAliased entries; nothing in the entry marks it as
         * bucketing.
         */
        public Builder bucketingByAliased(final AggregationFunction func, final String alias) {
            selectFields.add(
                    SelectField.functionField(alias, func));

            return this;
        }

        /**
         * The unaliased metric shortcuts each build their function through AggregationFunctions
         * and append it via addAggregation with a null alias.
         */
        public Builder max(final String field) {
            return addAggregation(AggregationFunctions.max(field));
        }

        public Builder min(final String field) {
            return addAggregation(AggregationFunctions.min(field));
        }

        public Builder sum(final String field) {
            return addAggregation(AggregationFunctions.sum(field));
        }

        public Builder stats(final String field) {
            return addAggregation(AggregationFunctions.stats(field));
        }

        public Builder avg(final String field) {
            return addAggregation(AggregationFunctions.avg(field));
        }

        public Builder count(final String field) {
            return addAggregation(AggregationFunctions.count(field));
        }

        public Builder distinctCount(final String field) {
            return addAggregation(AggregationFunctions.distinctCount(field));
        }

        /**
         * Each number in pcts becomes one extra positional argument after the field, converted to
         * double.
         */
        public Builder percentile(final String field, final List<? extends Number> pcts) {
            return addAggregation(AggregationFunctions.percentile(field, pcts));
        }

        /**
         * The aliased metric shortcuts are identical except that the alias is stored on the entry.
         */
        public Builder max(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.max(field), alias);
        }

        public Builder min(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.min(field), alias);
        }

        public Builder sum(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.sum(field), alias);
        }

        public Builder stats(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.stats(field), alias);
        }

        public Builder avg(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.avg(field), alias);
        }

        public Builder count(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.count(field), alias);
        }

        public Builder distinctCount(final String field, final String alias) {
            return addAggregationAliased(AggregationFunctions.distinctCount(field), alias);
        }

        public Builder percentile(final String field, final List<? extends Number> pcts, final String alias) {
            return addAggregationAliased(AggregationFunctions.percentile(field, pcts), alias);
        }

        public Builder addAggregation(final AggregationFunction func) {
            return addAggregationAliased(func, null);
        }

        public Builder addAggregationAliased(final AggregationFunction func, final String alias) {
            selectFields.add(
                    SelectField.functionField(alias, func));

            return this;
        }

        public Builder filter(final AggregationFunction func, final String filter) {
            // Stored as a plain named field whose name is this text, not as a function field. If
            // func.toString() yields F and filter is "status = 200", the entry's name is filter(F,
            // status = 200); the filter string is inserted as given.
            selectFields.add(SelectField.of("filter(" + func.toString() + ", " + filter + ")"));
            return this;
        }

        public AggregationSelectClause build() {
            // Because build copies the list, later builder calls never change a clause already
            // built.
            return new AggregationSelectClause(ImmutableList.copyOf(selectFields));
        }
    }
}
