/*
 * Rewrites the left-side value reference of each leaf filter through a
 * ValueReferenceReplacementVisitor and rebuilds the filter tree. FilterNormalizationVisitor walks
 * the tree once and records, for each leaf, an old-to-new filter pair in an IdentityHashMap.
 * FilterReplacingVisitor.rewriteFilter then builds the new tree from that map. And, Or and Not
 * nodes are only descended into, and nested filters are left as they are.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.FilterReplacingVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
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

import java.util.IdentityHashMap;

import lombok.AllArgsConstructor;

class FilterFieldReplacement {

    static Filter replaceFilterFields(Filter filter, ValueReferenceReplacementVisitor replacementVisitor) {
        // A null filter gives null, with no walk.
        if (filter == null) {
            return null;
        }

        // A new visitor is made for each call, because its map gathers state during the walk.
        FilterNormalizationVisitor filterNormalizationVisitor = new FilterNormalizationVisitor(replacementVisitor);
        filter.accept(filterNormalizationVisitor);
        // The walk has to finish first, because rewriteFilter reads the filled map.
        return FilterReplacingVisitor.rewriteFilter(filterNormalizationVisitor.replacementMap, filter);
    }

    /**
     * Lombok leaves out the initialized map, so the constructor takes only the replacement
     * visitor.
     */
    @AllArgsConstructor
    private static class FilterNormalizationVisitor implements FilterVisitor<Void> {
        /**
         * Keyed by identity, so two equal leaf filters in different places get separate entries.
         */
        private final IdentityHashMap<Filter, Filter> replacementMap = new IdentityHashMap<>();
        private final ValueReferenceReplacementVisitor replacementVisitor;

        @Override
        public Void visit(final AndFilter filter) {
            filter.getLeft().accept(this);
            filter.getRight().accept(this);

            return null;
        }

        @Override
        public Void visit(final CompareFilter filter) {
            // Every leaf gets an entry even when its reference does not change, because
            // withValueReference is called either way.
            replacementMap.put(filter, filter.withValueReference(replace(filter.getLeftSide())));

            return null;
        }

        @Override
        public Void visit(final ExistsFilter filter) {
            replacementMap.put(filter, filter.withValueReference(replace(filter.getValueReference())));
            return null;
        }

        @Override
        public Void visit(final LikeFilter filter) {
            final ValueReference newInputReference = replace(filter.getLeftSide());
            replacementMap.put(filter, filter.withValueReference(newInputReference));

            return null;
        }

        @Override
        public Void visit(final ListFilter filter) {
            replacementMap.put(filter, filter.withValueReference(replace(filter.getLeftSide())));
            return null;
        }

        @Override
        public Void visit(final NotFilter filter) {
            // Not adds no entry of its own; only the leaves of its inner filter are mapped.
            filter.getFilter().accept(this);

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
            replacementMap.put(filter, filter.withValueReference(replace(filter.getLeftSide())));
            return null;
        }

        @Override
        public Void visit(final RegExpFilter filter) {
            final ValueReference newInputReference = replace(filter.getLeftSide());
            replacementMap.put(filter, filter.withValueReference(newInputReference));

            return null;
        }

        @Override
        public Void visit(final NestedFilter filter) {
            // Nested filters are neither replaced nor entered, so the value references inside them
            // keep their old form.
            return null;
        }

        /**
         * The replacement visitor decides what each reference becomes.
         */
        private ValueReference replace(final ValueReference input) {
            return replacementVisitor.replace(input);
        }
    }
}
