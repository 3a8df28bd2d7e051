/*
 * Rewrites the value references of a bucketing query so that each plain grouping value becomes a
 * terms function over it. addGroupByFunctions passes each labeled reference through a shared
 * visitor and returns a new immutable list in the same order, keeping each label via
 * withValueReference. Field references, transform functions that need no post-processing on
 * aggregation, and binary expressions without metric aggregation are wrapped. Other functions and
 * metric-aggregating expressions pass through unchanged, and constants or filters throw
 * IllegalArgumentException.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.function.TermsFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * This transform is used for optimization of bucketing select value reference.
 */
public class GroupByTransformation {
    /**
     * Holds no state, so one instance is shared by all calls.
     */
    private static final FunctionWrappingVisitor FUNCTION_WRAPPING_VISITOR = new FunctionWrappingVisitor();

    public static List<LabeledReference> addGroupByFunctions(final List<LabeledReference> valueReferences) {
        ImmutableList.Builder<LabeledReference> resultReferences = ImmutableList.builder();
        for (LabeledReference labeledReference : valueReferences) {
            ValueReference functionReference = labeledReference.getValueReference().accept(FUNCTION_WRAPPING_VISITOR);
            resultReferences.add(labeledReference.withValueReference(functionReference));
        }
        return resultReferences.build();
    }

    private static class FunctionWrappingVisitor extends EmptyContextValueReferenceVisitor<ValueReference> {
        @Override
        public ValueReference visitFieldReference(FieldReference fieldReference) {
            return new FunctionReference(TermsFunction.from(fieldReference));
        }

        /**
         * A non-transform function, or a transform function whose result needs post-processing on
         * aggregation, is returned as is rather than wrapped.
         */
        @Override
        public ValueReference visitFunctionReference(FunctionReference functionReference) {
            if (functionReference.getQueryFunction().isTransformFunction() &&
                    !ValueReferenceUtil.requiresPostprocessingOnAggregation(functionReference)) {
                return new FunctionReference(TermsFunction.from(functionReference));
            }
            return functionReference;
        }

        @Override
        public ValueReference visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
            // An expression that contains a metric aggregation is returned unchanged; otherwise
            // the whole expression becomes the terms function's argument.
            if (ValueReferenceUtil.containsMetricAggregation(binaryExpressionReference))
                return binaryExpressionReference;

            return new FunctionReference(TermsFunction.from(binaryExpressionReference));
        }

        @Override
        public ValueReference visitConstantReference(ConstantReference constantReference) {
            throw new IllegalArgumentException("Constants can not be used as a field in a bucketing query");
        }

        @Override
        public ValueReference visitFilterReference(FilterReference filterReference) {
            throw new IllegalArgumentException("Filters can not be used as field in a bucketing query");
        }
    }
}
