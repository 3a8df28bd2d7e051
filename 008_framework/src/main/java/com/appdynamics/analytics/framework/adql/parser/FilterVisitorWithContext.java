/*
 * Offers the same ten filter node overloads as FilterVisitor, but each call also receives a
 * Context value. An implementation can pass state down to each visit as an argument instead of
 * holding it in fields, as the field-based visitors here do.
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
public interface FilterVisitorWithContext<T, Context> {
    /**
     * This overload list must stay in step with FilterVisitor so both kinds of visitor can handle
     * every filter type.
     */
    T visit(AndFilter filter, Context context);
    T visit(CompareFilter filter, Context context);
    T visit(ExistsFilter filter, Context context);
    T visit(LikeFilter filter, Context context);
    T visit(ListFilter filter, Context context);
    T visit(NotFilter filter, Context context);
    T visit(OrFilter filter, Context context);
    T visit(RangeFilter filter, Context context);
    T visit(RegExpFilter filter, Context context);
    T visit(NestedFilter filter, Context context);
}
