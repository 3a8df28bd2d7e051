/*
 * Produces a copy of a filter tree in which selected leaf filters are swapped for replacements
 * looked up by object identity. AND, OR, NOT and nested nodes are always rebuilt through their
 * from factories out of their visited children and are never looked up in the map themselves, so
 * only leaf nodes (compare, exists, like, list, range, regexp) can be replaced. A leaf with no
 * entry is returned as the same instance. rewriteFilter is the entry point, and the map is only
 * read, never changed.
 */
package com.appdynamics.analytics.framework.adql.parser;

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

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class FilterReplacingVisitor implements FilterVisitor<Filter> {
    /**
     * Keyed by identity, not equals: a leaf is replaced only if that exact instance was put in the
     * map, so an equal but separately built filter is left alone.
     */
    private final IdentityHashMap<Filter, Filter> filterReplacementMap;

    private FilterReplacingVisitor(IdentityHashMap<Filter, Filter> filterReplacementMap) {
        this.filterReplacementMap = filterReplacementMap;
    }

    public static Filter rewriteFilter(IdentityHashMap<Filter, Filter> replacementFilters, Filter originalFilter) {
        FilterReplacingVisitor visitor = new FilterReplacingVisitor(replacementFilters);
        return originalFilter.accept(visitor);
    }

    @Override
    public Filter visit(AndFilter andFilter) {
        return AndFilter.from(
                andFilter.getLeft().accept(this),
                andFilter.getRight().accept(this));
    }

    @Override
    public Filter visit(CompareFilter compareFilter) {
        return getReplacementFilter(compareFilter);
    }

    @Override
    public Filter visit(ExistsFilter existsFilter) {
        return getReplacementFilter(existsFilter);
    }

    @Override
    public Filter visit(LikeFilter likeFilter) {
        return getReplacementFilter(likeFilter);
    }

    @Override
    public Filter visit(ListFilter listFilter) {
        return getReplacementFilter(listFilter);
    }

    @Override
    public Filter visit(NotFilter notFilter) {
        return NotFilter.from(notFilter.getFilter().accept(this));
    }

    @Override
    public Filter visit(OrFilter orFilter) {
        return OrFilter.from(
                orFilter.getLeft().accept(this),
                orFilter.getRight().accept(this));
    }

    @Override
    public Filter visit(RangeFilter rangeFilter) {
        return getReplacementFilter(rangeFilter);
    }

    @Override
    public Filter visit(RegExpFilter regExpFilter) {
        return getReplacementFilter(regExpFilter);
    }

    @Override
    public Filter visit(NestedFilter nestedFilter) {
        // Children are visited in order and the parent is carried over, so the rebuilt group keeps
        // the original order and parent.
        List<Filter> newFilterList = new ArrayList<>();
        for (Filter filter : nestedFilter.getNested()) {
            newFilterList.add(filter.accept(this));
        }
        return NestedFilter.from(nestedFilter.getParent(), newFilterList);
    }

    private Filter getReplacementFilter(Filter originalFilter) {
        // containsKey is checked before get, so a key deliberately mapped to null yields null
        // rather than falling back to the original filter.
        if (filterReplacementMap.containsKey(originalFilter)) {
            return filterReplacementMap.get(originalFilter);
        } else {
            return originalFilter;
        }
    }
}
