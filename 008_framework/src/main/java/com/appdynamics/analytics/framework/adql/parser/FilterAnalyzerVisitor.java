/*
 * Walks a whole filter tree once and records whether any condition uses a wildcard, a regular
 * expression, or a value reference that needs post-processing on aggregation. Composite nodes
 * (AND, OR, NOT and nested groups) only recurse into their children, while leaf nodes set flags.
 * Each flag starts false and is only ever set to true, so the result reports whether at least one
 * node anywhere matched, whatever its order or depth. The static getAnalyzedFilter is the entry
 * point: it builds a fresh visitor, lets the tree dispatch into it, and snapshots the flags into
 * an AnalyzedFilterInfo.
 */
package com.appdynamics.analytics.framework.adql.parser;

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

public class FilterAnalyzerVisitor implements FilterVisitor<Void> {
    /**
     * Per-traversal state that nothing resets; the private constructor leaves getAnalyzedFilter as
     * the place that creates a visitor, one per tree.
     */
    private boolean containsWildcard;
    private boolean containsRegexp;
    private boolean containsMetricExpression;

    @Override
    public Void visit(final CompareFilter filter) {
        if(filter.hasWildcard()) {
            this.containsWildcard = true;
        }
        checkForMetricExpression(filter.getLeftSide());
        return null;
    }

    @Override
    public Void visit(final ExistsFilter filter) {
        checkForMetricExpression(filter.getValueReference());
        return null;
    }

    @Override
    public Void visit(final OrFilter filter) {
        filter.getLeft().accept(this);
        filter.getRight().accept(this);
        return null;
    }

    @Override
    public Void visit(final RangeFilter filter) {
        checkForMetricExpression(filter.getLeftSide());
        return null;
    }

    @Override
    public Void visit(final NotFilter filter) {
        filter.getFilter().accept(this);
        return null;
    }

    @Override
    public Void visit(final AndFilter filter) {
        filter.getLeft().accept(this);
        filter.getRight().accept(this);
        return null;
    }

    /**
     * Only the wildcard flag is checked here; unlike compare, range and list filters, the left
     * side is not inspected for metric expressions.
     */
    @Override
    public Void visit(final LikeFilter filter) {
        if(filter.hasWildcard()) {
            this.containsWildcard = true;
        }
        return null;
    }

    @Override
    public Void visit(final ListFilter filter) {
        checkForMetricExpression(filter.getLeftSide());
        return null;
    }

    @Override
    public Void visit(final RegExpFilter filter) {
        this.containsRegexp = true;
        return null;
    }

    @Override
    public Void visit(final NestedFilter filter) {
        filter.getNested().forEach(nested -> nested.accept(this));
        return null;
    }

    public static AnalyzedFilterInfo getAnalyzedFilter(final Filter filter) {
        FilterAnalyzerVisitor filterAnalyzerVisitor = new FilterAnalyzerVisitor();
        filter.accept(filterAnalyzerVisitor);
        return filterAnalyzerVisitor.getAnalyzedFilterInfo();
    }

    private AnalyzedFilterInfo getAnalyzedFilterInfo() {
        return new AnalyzedFilterInfo(containsWildcard, containsRegexp, containsMetricExpression);
    }

    /**
     * The compound OR keeps an earlier true: a first compare on a metric expression sets the flag,
     * and a later plain reference leaves it true.
     */
    private void checkForMetricExpression(ValueReference valueReference) {
        containsMetricExpression |= ValueReferenceUtil.requiresPostprocessingOnAggregation(valueReference);
    }

    private FilterAnalyzerVisitor() { }
}
