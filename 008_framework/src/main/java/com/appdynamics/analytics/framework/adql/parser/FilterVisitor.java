/*
 * Declares one visit overload per filter node type, so a filter's accept call dispatches to the
 * overload for its concrete class and returns a result of type T.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;

/**
 * Filter visitor
 *
 */
public interface FilterVisitor<T> {
    /**
     * Implementations walk the children of AND, OR, NOT and nested filters themselves; adding a
     * filter type means adding an overload here and in every implementation.
     */
    T visit(AndFilter filter);
    T visit(CompareFilter filter);
    T visit(ExistsFilter filter);
    T visit(LikeFilter filter);
    T visit(ListFilter filter);
    T visit(NotFilter filter);
    T visit(OrFilter filter);
    T visit(RangeFilter filter);
    T visit(RegExpFilter filter);
    T visit(NestedFilter filter);
}
