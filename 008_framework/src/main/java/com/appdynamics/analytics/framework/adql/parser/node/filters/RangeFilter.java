/*
 * Models a between filter: a left-side value reference, lower and upper constant bounds, and a
 * flag per bound marking it inclusive or exclusive. from packs the bounds and flags into a context
 * and hands it, with a factory visitor, to the left side's accept. The visitor's callback for that
 * kind then builds the filter through the private constructor. withValueReference reuses from, so
 * a replaced left side passes through the same per-kind handling.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class RangeFilter implements Filter {
    /**
     * Values are used to pass Filter specific fields to the FilterFactoryVisitor for use
     * in creating new filters
     */
    @Getter
    @AllArgsConstructor
    private static class RangeFilterContext {
        /**
         * The fields mirror the constructor parameters one to one, and the visitor copies them
         * into the filter unchanged.
         */
        private final ConstantReference lowerBound;
        private final ConstantReference upperBound;
        private final boolean lowerInclusive;
        private final boolean upperInclusive;
    }

    /**
     * This is a visitor for creating Range Filters. It switches according to type of
     * ValueReference that is the left side of the filter
     */
    private static class RangeFilterFactoryVisitor
            extends ExpressionOrFieldFilterFactoryVisitor<RangeFilter, RangeFilterContext> {

        private RangeFilterFactoryVisitor() {
            super("Range");
        }

        @Override
        public RangeFilter visitFunctionReference(FunctionReference functionReference, RangeFilterContext rangeFilterContext) {
            return getNewRangeFilter(functionReference, rangeFilterContext);
        }

        @Override
        public RangeFilter visitFieldReference(FieldReference fieldReference, RangeFilterContext context) {
            return getNewRangeFilter(fieldReference, context);
        }

        @Override
        public RangeFilter visitExpressionReference(BinaryExpressionReference binaryExpressionReference, RangeFilterContext context) {
            // For an expression left side, both bounds go through the inherited numeric check,
            // lower first, before the filter is built; field and function left sides skip this
            // step.
            ensureNumericValueForExpressionFilter(context.getLowerBound());
            ensureNumericValueForExpressionFilter(context.getUpperBound());
            return getNewRangeFilter(binaryExpressionReference, context);
        }

        /**
         * All three visit methods share this builder, so every kind yields the same filter shape
         * and differs only in the left side.
         */
        private static RangeFilter getNewRangeFilter(ValueReference valueReference, RangeFilterContext rangeFilterContext) {
            return new RangeFilter(valueReference, rangeFilterContext.getLowerBound(), rangeFilterContext.getUpperBound(), rangeFilterContext.isLowerInclusive(), rangeFilterContext.isUpperInclusive());
        }
    }

    /**
     * The ValueReference on which this filter functions. In a query such as
     * x between 0 and 4, this would be the 'x' field or field transform
     */
    private final ValueReference leftSide;

    /**
     * The lower range bound
     */
    private final ConstantReference lower;

    /**
     * The upper range bound
     */
    private final ConstantReference upper;

    /**
     * Whether lower is inclusive or exclusive
     */
    private final boolean lowerInclusive;

    /**
     * Whether the upper is inclusive or exclusive
     */
    private final boolean upperInclusive;


    /**
     * Stores the bounds as given, with no comparison or reordering between lower and upper here.
     */
    private RangeFilter(ValueReference leftSide, ConstantReference lowerBound, ConstantReference upperBound, boolean lowerInclusive, boolean upperInclusive) {
        this.leftSide = leftSide;
        this.lower = lowerBound;
        this.upper = upperBound;
        this.lowerInclusive = lowerInclusive;
        this.upperInclusive = upperInclusive;
    }

    /**
     * Public entry for creating a range filter; the result is whatever the visitor returns for the
     * left side's kind.
     */
    public static RangeFilter from(ValueReference leftSide, ConstantReference lowerBound, ConstantReference upperBound, boolean lowerInclusive, boolean upperInclusive) {
        return leftSide.accept(new RangeFilterFactoryVisitor(), new RangeFilterContext(lowerBound, upperBound, lowerInclusive, upperInclusive));
    }

    private String upperAsString() {
        return upper.toFriendlyString();
    }

    private String lowerAsString() {
        return lower.toFriendlyString();
    }

    /**
     * Keeps the bounds and flags and swaps only the left side, returning a new filter and leaving
     * this one unchanged.
     */
    public RangeFilter withValueReference(ValueReference newInputValueReference) {
        return from(newInputValueReference, lower, upper, lowerInclusive, upperInclusive);
    }

    @Override
    public String toString() {
        // Brackets follow interval notation: with friendly strings x, 0 and 4, an inclusive lower
        // and exclusive upper print "x between [0, 4)", and both exclusive print "(0, 4)".
        String lowerBracket = lowerInclusive ? "[" : "(";
        String upperBracket = upperInclusive ? "]" : ")";
        return String.format("%s %s %s%s, %s%s", leftSide.toFriendlyString(), "between", lowerBracket, lowerAsString(), upperAsString(), upperBracket);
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
