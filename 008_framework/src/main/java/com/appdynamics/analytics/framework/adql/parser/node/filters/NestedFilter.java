/*
 * Groups child filters under a parent name. Both from overloads create the instance through the
 * private constructor and then fill its list of children.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

@Data
public class NestedFilter implements Filter {

    private final String parent;
    /**
     * Starts empty and stays a mutable ArrayList, so the generated getter lets callers add to it
     * after construction, which is how from fills it.
     */
    private final List<Filter> nested = new ArrayList<>();


    public static NestedFilter from(String parent, Filter ...filters)
    {
        return NestedFilter.from(parent, Arrays.asList(filters));
    }

    public static NestedFilter from(String parent, List<Filter> filters)
    {
        NestedFilter nestedFilter = new NestedFilter(parent);
        nestedFilter.getNested().addAll(filters);
        return nestedFilter;
    }

    private NestedFilter(String parent) {
        this.parent = parent;
    }

    @Override
    public <T> T accept(FilterVisitor<? extends T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Children are joined by a bare comma, so parent p with children a and b prints "(p:
        // a,b)", and with no children it prints "(p: )".
        for ( Filter filter : nested )
        {
            if (sb.length() > 0){
                sb.append(",");
            }
            sb.append(filter.toString());
        }
        return String.format("(%s: %s)", parent, sb.toString() );
    }
}
