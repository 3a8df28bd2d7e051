/*
 * Validates a query's HAVING filter in two passes. validateHavingClause walks the filter tree with
 * a visitor. Each compare, list and range condition must test a function reference that is the
 * very object held by one of the query's labeled select references. Exists, like, regexp and
 * nested conditions are rejected outright. checkConditionsForHaving works on a resolved query and
 * its schema: each flattened lookup reference that is the same object as a HAVING function
 * reference must pass five restrictions on nesting, function kind and parent bucketing. Both
 * methods do nothing when there is no HAVING filter, and they report failure only by throwing.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.ADQLUnsupportedOperationException;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.aggregation.AggregationNode;
import com.appdynamics.analytics.framework.adql.parser.node.aggregation.AggregationTree;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;

import java.util.IdentityHashMap;

import lombok.AllArgsConstructor;

public class HavingFilterValidator {

    public static void validateHavingClause(ParsedQuery query) {
        if (query.getHavingFilter().isPresent()) {
            // An IdentityHashMap used as a set: keys are compared with ==, so a HAVING reference
            // passes only if it is the very object held by a labeled select reference, not merely
            // an equal one.
            IdentityHashMap<ValueReference, Void> referenceMap = new IdentityHashMap<>();
            for (LabeledReference labeledReference : query.getLabeledReferences()) {
                referenceMap.put(labeledReference.getValueReference(), null);
            }
            HavingClauseValidationVisitor visitor = new HavingClauseValidationVisitor(referenceMap);
            Filter havingFilter = query.getHavingFilter().get();
            havingFilter.accept(visitor);
        }
    }

    public static void checkConditionsForHaving(ParsedQuery resolvedQuery, QuerySchema querySchema) {
        if (resolvedQuery.getHavingFilter().isPresent()) {
            // Identity-keyed set of the function references used in the HAVING filter, so the
            // membership test below matches exact objects only.
            IdentityHashMap<FunctionReference, Void> filterFunctionReferences = FilterTypeProviderVisitor.getHavingFunctionReferences(resolvedQuery.getHavingFilter().get());
            // Built once from the labeled references and reused for every matched reference in the
            // parent-bucket check.
            AggregationTree rootAggregationTree = AggregationTree.from(resolvedQuery.getLabeledReferences(), querySchema);

            // Metric expressions are flattened so that function references inside an expression
            // are also visited and can match a HAVING reference.
            for (LookupReference originalReference : resolvedQuery.getLookupReferences(querySchema)
                    .flattenMetricExpressions(querySchema)) {
                // Only references that are the same object as a HAVING function reference are
                // checked; since the match is by identity against FunctionReference keys, the
                // casts to FunctionReference below hold.
                if (filterFunctionReferences.containsKey(originalReference.getValueReference())) {
                    // The checks run in this order and the first failure is the one reported; for
                    // example, a nested lookup path is reported before a filtered metric.
                    checkIsNotUnderNestedPath(originalReference);
                    checkUnderlyingFieldIsNotNested((FunctionReference) originalReference.getValueReference(), querySchema);
                    checkIsSinglValuedMetricFunction(originalReference);
                    checkIsFilteredMetricFunction(originalReference);
                    checkIfFiltersHaveParentAggregation(originalReference, rootAggregationTree);
                }
            }
        }
    }

    /**
     * Finds the aggregation node whose lookup reference holds the identical value reference; if
     * none exists the HAVING reference is not part of the aggregation tree, which is treated as an
     * illegal state. A node whose bucket path equals LookupPath.EMPTY has no enclosing bucketing
     * function, so the query is rejected.
     */
    private static void checkIfFiltersHaveParentAggregation(LookupReference originalReference, AggregationTree rootTree) {
        AggregationNode aggregationNode = rootTree.getAggregationNodes().stream()
                .filter(agg -> agg.getLookupReference().getValueReference() == originalReference.getValueReference()).findAny()
                .orElseThrow(() -> new ADQLIllegalStateException("HAVING reference not found in query"));
        if (LookupPath.EMPTY.equals(aggregationNode.getBucketPath())) {
            throw new ADQLIllegalStateException("Having clause is not supported for metric functions without a parent bucketing function");
        }
    }

    /**
     * Rejects references that the function analysis marks as filtered metrics.
     */
    private static void checkIsFilteredMetricFunction(LookupReference originalReference) {
        ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(originalReference.getValueReference());
        if (analysis.isFilteredMetric()) {
            throw new ADQLUnsupportedOperationException("Having is not supported for filter functions");
        }
    }

    /**
     * Rejects functions that ADQLParsingHelper does not class as single-valued metrics.
     */
    private static void checkIsSinglValuedMetricFunction(LookupReference originalReference) {
        if (!ADQLParsingHelper.isSingleValueMetricFunction((FunctionReference) originalReference.getValueReference())) {
            throw new ADQLUnsupportedOperationException("Filter should be referenced by single valued metric function");
        }
    }

    /**
     * Checks the lookup reference's own path, while checkUnderlyingFieldIsNotNested checks the
     * field the aggregation reads; both use the same message.
     */
    private static void checkIsNotUnderNestedPath(LookupReference lookupReference) {
        if (lookupReference.hasNestedLookupPath()) {
            throw new ADQLUnsupportedOperationException("Underlying field cannot be nested for having filter");
        }
    }

    /**
     * Only aggregation functions are examined; any other function kind passes without a schema
     * lookup.
     */
    private static void checkUnderlyingFieldIsNotNested(FunctionReference functionReference, QuerySchema querySchema) {
        if (functionReference.getQueryFunction()
                .isAggregationFunction() && functionReference.getQueryFunction()
                .asAggregationFunction()
                .hasNestedPath(querySchema)) {
            throw new ADQLUnsupportedOperationException("Underlying field cannot be nested for having filter");
        }
    }

    /**
     * Walks a HAVING filter tree, recursing through AND, OR and NOT nodes and checking the left
     * side of each leaf condition against the map of select-clause references. Every visit returns
     * null, so failure shows only as an exception.
     */
    @AllArgsConstructor
    private static class HavingClauseValidationVisitor implements FilterVisitor<Void> {
        private IdentityHashMap<ValueReference, Void> valueReferenceVoidIdentityHashMap;

        @Override
        public Void visit(AndFilter andFilter) {
            // Both branches are visited, left first, so the leftmost invalid condition decides the
            // error.
            andFilter.getLeft().accept(this);
            andFilter.getRight().accept(this);
            return null;
        }

        @Override
        public Void visit(CompareFilter compareFilter) {
            // Only the left side is checked; the compared value on the right is not examined here.
            ValueReference valueReference = compareFilter.getLeftSide();
            ensureFilterHasLabeledReference(valueReference);
            return null;
        }

        @Override
        public Void visit(ExistsFilter existsFilter) {
            // Exists, like, regexp and nested conditions throw as soon as they are reached, even
            // under NOT or OR.
            throw new ADQLParsingException("Having Clause doesn't support exists filter");
        }

        @Override
        public Void visit(LikeFilter likeFilter) {
            throw new ADQLParsingException("Having Clause doesn't support like filter");
        }

        @Override
        public Void visit(ListFilter listFilter) {
            ValueReference valueReference = listFilter.getLeftSide();
            ensureFilterHasLabeledReference(valueReference);
            return null;
        }

        @Override
        public Void visit(NotFilter notFilter) {
            notFilter.getFilter().accept(this);
            return null;
        }

        @Override
        public Void visit(OrFilter orFilter) {
            orFilter.getLeft().accept(this);
            orFilter.getRight().accept(this);
            return null;
        }

        @Override
        public Void visit(RangeFilter rangeFilter) {
            ValueReference valueReference = rangeFilter.getLeftSide();
            ensureFilterHasLabeledReference(valueReference);
            return null;
        }

        @Override
        public Void visit(RegExpFilter regExpFilter) {
            throw new ADQLParsingException("Having Clause doesnt support regexp filter");
        }

        @Override
        public Void visit(NestedFilter nestedFilter) {
            throw new ADQLParsingException("Having Clause doesnt support nested filter");
        }

        /**
         * Membership is tested before type, so an unaliased reference reports the alias error even
         * when it is also not a function reference.
         */
        private void ensureFilterHasLabeledReference(ValueReference valueReference) {
            if (!valueReferenceVoidIdentityHashMap.containsKey(valueReference)) {
                throw new ADQLParsingException("Aggregations in HAVING clause must be referenced by alias");
            }
            if (!(valueReference instanceof FunctionReference)) {
                throw new ADQLParsingException("Query needs to provide function reference for left side of having clause");
            }
        }
    }

    /**
     * Private constructor: the class offers only static methods.
     */
    private HavingFilterValidator() {
    }
}
