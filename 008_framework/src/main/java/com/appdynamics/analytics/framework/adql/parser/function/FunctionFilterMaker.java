/*
 * Derives extra query filters from the bucketing functions among the query's fields. Each field is
 * analysed, bucketing functions are kept in field order, and a visitor turns each one into an
 * optional filter. Only series functions with strict endpoints yield a filter: a range filter on
 * the series input between its extended bounds. All other functions produce nothing. The schema
 * supplied at construction types the series input so that its bounds can be computed.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import lombok.RequiredArgsConstructor;

import java.util.List;

@RequiredArgsConstructor
public class FunctionFilterMaker {
    private final List<ValueReference> queryFields;
    private final QuerySchema querySchema;

    public List<Filter> getFilters() {
        ImmutableList.Builder<Filter> result = ImmutableList.builder();
        // Non-bucketing fields are dropped first, so the visitor never sees plain fields or
        // metrics.
        List<QueryFunction> bucketingFunctions = getBucketingFunctions();

        FilterCreationVisitor filterCreationVisitor = new FilterCreationVisitor(querySchema);

        // One visitor is reused for all functions, since its only state is the schema.
        for (QueryFunction bucketingFunction : bucketingFunctions) {
            Optional<Filter> filterOptional = filterCreationVisitor.visit(bucketingFunction);
            if (filterOptional.isPresent()) {
                result.add(filterOptional.get());
            }
        }
        return result.build();
    }

    private List<QueryFunction> getBucketingFunctions() {
        ImmutableList.Builder<QueryFunction> bucketingFunctions = ImmutableList.builder();
        for (ValueReference queryField : queryFields) {
            ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(queryField);
            if (analysis.isBucketingFunction()) {
                bucketingFunctions.add(analysis.getFunction());
            }
        }
        return bucketingFunctions.build();

    }

    @RequiredArgsConstructor
    private static class FilterCreationVisitor extends DefaultQueryFunctionVisitor<Optional<Filter>, Void> {
        private final QuerySchema querySchema;

        public Optional<Filter> visit(QueryFunction function) {
            return visit(function, null);
        }

        @Override
        public Optional<Filter> visitFunction(QueryFunction function, Void emptyContext) {
            return Optional.absent();
        }

        @Override
        public Optional<Filter> visitSeriesFunction(SeriesFunction seriesFunction, Void emptyContext) {
            // The schema metadata of the input lets TypedSeriesFunction compute the extended
            // bounds as longs.
            TypedSeriesFunction typedSeriesFunction = new TypedSeriesFunction(seriesFunction, querySchema.getFieldMetadata(seriesFunction.getInputValueReference()));
            if (seriesFunction.isStrictEndpoints()) {
                // Restricts events to the series' extended minimum and maximum bounds, passing the
                // flags true and false to RangeFilter.from as shown.
                Filter rangeFilter = RangeFilter.from(seriesFunction.getInputValueReference(),
                        ConstantReference.of(typedSeriesFunction.getMinExtendedBoundLong()),
                        ConstantReference.of(typedSeriesFunction.getMaxExtendedBoundLong()),
                        true,
                        false);
                return Optional.of(rangeFilter);
            } else {
                return Optional.absent();
            }
        }
    }
}
