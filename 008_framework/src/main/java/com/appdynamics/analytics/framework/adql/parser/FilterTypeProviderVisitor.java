package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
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

import java.util.IdentityHashMap;

/**
 * Validates a HAVING clause filter and collects the function references it compares on. AND and OR
 * visit left then right, and NOT visits its inner filter. Compare, list and range filters must
 * have a FunctionReference on their left side, and exists, like, regexp and nested filters are
 * rejected outright. Any violation throws ADQLIllegalStateException and stops the walk at the
 * first bad node. getHavingFunctionReferences runs a new visitor over the filter and returns its
 * collected map directly.
 */
public class FilterTypeProviderVisitor implements FilterVisitor<Void> {
    /**
     * An IdentityHashMap with Void values serves as an identity set: the same reference instance
     * used in two conditions is stored once, while two distinct but equal instances are both kept.
     */
    private final IdentityHashMap<FunctionReference, Void> havingFunctionReferences = new IdentityHashMap<>();

    public static IdentityHashMap<FunctionReference, Void> getHavingFunctionReferences(Filter filter) {
        FilterTypeProviderVisitor visitor = new FilterTypeProviderVisitor();
        filter.accept(visitor);
        return visitor.havingFunctionReferences;
    }

    @Override
    public Void visit(AndFilter filter) {
        filter.getLeft().accept(this);
        filter.getRight().accept(this);
        return null;
    }

    @Override
    public Void visit(CompareFilter filter) {
        addToFunctionReferences(filter.getLeftSide());
        return null;
    }

    @Override
    public Void visit(ExistsFilter filter) {
        throw new ADQLIllegalStateException("Exists Filter is not supported in Having Clause");
    }

    @Override
    public Void visit(LikeFilter filter) {
        throw new ADQLIllegalStateException("Like Filter is not supported in Having Clause");
    }

    @Override
    public Void visit(ListFilter filter) {
        addToFunctionReferences(filter.getLeftSide());
        return null;
    }

    @Override
    public Void visit(NotFilter filter) {
        // Passes on the inner visit's result, which is null whenever it does not throw, so
        // negation adds no references of its own.
        return filter.getFilter().accept(this);
    }

    @Override
    public Void visit(OrFilter filter) {
        filter.getLeft().accept(this);
        filter.getRight().accept(this);
        return null;
    }

    @Override
    public Void visit(RangeFilter filter) {
        addToFunctionReferences(filter.getLeftSide());
        return null;
    }

    @Override
    public Void visit(RegExpFilter filter) {
        throw new ADQLIllegalStateException("Regex Filter is not supported in Having Clause");
    }

    @Override
    public Void visit(NestedFilter filter) {
        throw new ADQLIllegalStateException("Nested Filter is not supported in Having Clause");
    }

    private void addToFunctionReferences(ValueReference valueReference) {
        // Any other kind of value reference, such as a field reference, fails here, with the
        // reference's string form in the message.
        if (!(valueReference instanceof FunctionReference)) {
            throw new ADQLIllegalStateException(String.format("Found non-function value reference in HAVING clause: [%s]", valueReference));
        }
        havingFunctionReferences.put((FunctionReference) valueReference, null);
    }
}
