/*
 * Static shortcuts that build WHERE-clause filter nodes from field and constant references, each
 * passing its arguments unchanged to one filter class's factory. not wraps an existing filter, so
 * calls can be nested, as in not(like(...)). These take field references that are already built,
 * while the aggregation factories take plain names.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;

import java.util.List;

public class Filters {
    private Filters() {
    }

    /**
     * The two inclusive flags are passed through in lower, upper order; swapping them changes
     * which end the range filter treats as inclusive.
     */
    public static Filter range(final FieldReference field, final ConstantReference lower, final ConstantReference upper, final boolean lowerInclusive, final boolean upperInclusive) {
        return RangeFilter.from(field, lower, upper, lowerInclusive, upperInclusive);
    }

    public static Filter compare(final FieldReference field, final ConstantReference value, final Comparison op) {
        return CompareFilter.from(field, value, op);
    }

    /**
     * notExists is passed straight to ExistsFilter.from, which selects the plain or negated form.
     */
    public static Filter exists(final FieldReference field, final boolean notExists) {
        return ExistsFilter.from(field, notExists);
    }

    public static Filter like(final FieldReference field, String match) {
        return LikeFilter.from(field, match);
    }

    public static Filter list(final FieldReference field, List<ConstantReference> values) {
        return ListFilter.from(field, values);
    }

    public static Filter not(final Filter filter) {
        return NotFilter.from(filter);
    }

    /**
     * Calls RegExpFilter.unvalidatedRegExpFilter; exp is passed on as given, and this class does
     * no check on it.
     */
    public static Filter regExp(final FieldReference field, String exp) {
        return RegExpFilter.unvalidatedRegExpFilter(field, exp);
    }
}
