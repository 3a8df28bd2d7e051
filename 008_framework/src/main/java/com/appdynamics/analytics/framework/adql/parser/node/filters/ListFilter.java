/*
 * Models an "in" filter: a left-side value reference tested against a list of constants. Creation
 * goes through from, which hands the left side a factory visitor and a context holding the values.
 * The visitor's callback for the left side's kind then builds the filter through the private
 * constructor. withValueReference goes back through from, so a swapped left side gets the same
 * per-kind handling.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import org.apache.commons.lang3.StringUtils;

@Data
public class ListFilter implements Filter {

    /**
     * Picks the build path by the left side's kind. Function and field references are built
     * directly, while binary expressions first pass every value through the inherited numeric
     * check.
     */
    private static class ListFilterFactoryVisitor
            extends ExpressionOrFieldFilterFactoryVisitor<ListFilter, ListFilterContext> {

        private ListFilterFactoryVisitor() {
            super("List");
        }

        @Override
        public ListFilter visitFunctionReference(FunctionReference functionReference, ListFilterContext listFilterContext) {
            return getNewListFilter(functionReference, listFilterContext);
        }

        @Override
        public ListFilter visitFieldReference(FieldReference fieldReference, ListFilterContext context) {
            return getNewListFilter(fieldReference, context);
        }

        @Override
        public ListFilter visitExpressionReference(BinaryExpressionReference binaryExpressionReference, ListFilterContext context) {
            // For an expression left side, the inherited check runs on every constant before any
            // filter is built.
            for (ConstantReference value : context.getValues()) {
                ensureNumericValueForExpressionFilter(value);
            }
            return getNewListFilter(binaryExpressionReference, context);
        }

        private static ListFilter getNewListFilter(ValueReference valueReference, ListFilterContext listFilterContext) {
            return new ListFilter(valueReference, listFilterContext.getValues());
        }
    }

    @Getter
    @AllArgsConstructor
    private static class ListFilterContext {
        /**
         * Carries the constant list from from into the visitor, because accept passes only one
         * context object.
         */
        private List<ConstantReference> values;
    }


    private final ValueReference leftSide;
    private final List<ConstantReference> values;

    private ListFilter(ValueReference leftSide, List<ConstantReference> values) {
        this.leftSide = leftSide;
        // ImmutableList.copyOf copies the caller's list, so later changes to that list do not
        // reach this filter, and it throws on a null element.
        this.values = ImmutableList.copyOf(values);
    }

    /**
     * Goes back through from, so the new left side gets the same per-kind handling and numeric
     * check as a fresh filter, and this one stays unchanged.
     */
    public ListFilter withValueReference(ValueReference newInputValueReference) {
        return from(newInputValueReference, values);
    }

    public static ListFilter from(ValueReference leftSide, List<ConstantReference> values) {
        return leftSide.accept(new ListFilterFactoryVisitor(), new ListFilterContext(values));
    }

    /**
     * Returns values of constants as values
     */
    public List<Object> values() {
        // Unwraps each constant to its raw value, keeping the list order.
        ImmutableList.Builder<Object> builder = ImmutableList.builder();
        for (ConstantReference value : values) {
            builder.add(value.getValue());
        }

        return builder.build();
    }

    /**
     * A convenience method to return only numeric values of the filter
     */
    public List<Number> numericValues() {
        // Same order as values, but each entry comes from the constant's numericValue rather than
        // getValue.
        ImmutableList.Builder<Number> builder = ImmutableList.builder();
        for (ConstantReference value : values) {
            builder.add(value.numericValue());
        }

        return builder.build();
    }

    @Override
    public String toString() {
        // Prints the left side's friendly string, the word in, then the constants' friendly
        // strings inside parentheses joined by a comma and space; for constants a and b this gives
        // "<left> in (a, b)".
        return String.format("%s %s (%s)", leftSide.toFriendlyString(), "in", StringUtils.join(values.stream().map(ConstantReference::toFriendlyString).collect(Collectors.toList()), ", "));
    }

    @Override
    public <T> T accept(FilterVisitor<? extends T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
