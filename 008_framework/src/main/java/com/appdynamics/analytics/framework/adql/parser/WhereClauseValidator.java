/*
 * Checks the where clause of a parsed query and throws ADQLParsingException at the first violation
 * it finds. validateWhereClause first asks FilterAnalyzerVisitor whether the filter tree holds a
 * metric expression, then walks the tree with a private visitor. The visitor recurses through and,
 * or and not filters. At compare, exists, list and range filters it allows a function reference on
 * the left side only when ValueReferenceUtil reports it as a transform function field. Like,
 * regexp and nested filters return without any check here.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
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
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;

public class WhereClauseValidator {

    /**
     * Returns at once when the query has no filter, so a query without a where clause always
     * passes.
     */
    public static void validateWhereClause(ParsedQuery parsedQuery) {
        // Run the filter analyzer first to reject metric expressions in the where clause
        if (parsedQuery.getFilter() != null) {
            Filter filter = parsedQuery.getFilter();
            // The metric check covers the whole tree before the visitor runs, so a metric
            // expression gets this message even when some leaf would also fail the function check.
            if (FilterAnalyzerVisitor.getAnalyzedFilter(filter).isContainsMetricExpression()) {
                throw new ADQLParsingException("Can not use metric functions in where clause");
            }
            WhereClauseValidationVisitor whereClauseValidationVisitor = new WhereClauseValidationVisitor();
            // The visitor returns Void and reports a failure only by throwing, so returning from
            // this call means every checked leaf passed.
            filter.accept(whereClauseValidationVisitor);
        }
    }

    /**
     * Static utility class, not meant to be instantiated
     */
    private WhereClauseValidator() {
    }

    /**
     * Validates the entire where clause to ensure that incorrect functions are not being
     * added to the where clause which might cause invalid queries
     */
    private static class WhereClauseValidationVisitor implements FilterVisitor<Void> {

        @Override
        public Void visit(AndFilter filter) {
            // Both branches are visited, left first, so the first failing leaf in left-to-right
            // order decides which exception surfaces.
            filter.getLeft().accept(this);
            filter.getRight().accept(this);
            return null;
        }

        @Override
        public Void visit(CompareFilter filter) {
            ValueReference leftSide = filter.getLeftSide();
            ensureFilterHasNoNonTransformReference(leftSide);
            return null;
        }

        @Override
        public Void visit(ExistsFilter filter) {
            ValueReference leftSide = filter.getValueReference();
            ensureFilterHasNoNonTransformReference(leftSide);
            return null;
        }

        @Override
        public Void visit(LikeFilter filter) {
            return null;
        }

        @Override
        public Void visit(ListFilter filter) {
            ValueReference leftSide = filter.getLeftSide();
            ensureFilterHasNoNonTransformReference(leftSide);
            return null;
        }

        @Override
        public Void visit(NotFilter filter) {
            filter.getFilter().accept(this);
            return null;
        }

        @Override
        public Void visit(OrFilter filter) {
            filter.getLeft().accept(this);
            filter.getRight().accept(this);
            return null;
        }

        @Override
        public Void visit(RangeFilter filter) {
            ValueReference leftSide = filter.getLeftSide();
            ensureFilterHasNoNonTransformReference(leftSide);
            return null;
        }

        @Override
        public Void visit(RegExpFilter filter) {
            return null;
        }

        @Override
        public Void visit(NestedFilter filter) {
            return null;
        }

        /**
         * A reference that is not a FunctionReference always passes, and a FunctionReference
         * passes only if ValueReferenceUtil.isTransformFunctionField accepts it.
         */
        private void ensureFilterHasNoNonTransformReference(ValueReference leftSide) {
            if (leftSide instanceof FunctionReference) {
                if (!ValueReferenceUtil.isTransformFunctionField(leftSide)) {
                    throw new ADQLParsingException("Where clause should not have non-transform function reference");
                }
            }
        }
    }


}
