/*
 * Base for query functions that holds a name and its arguments and derives the function's kind and
 * printed form from them. The kind tests dispatch the function through a shared stateless visitor
 * whose four callbacks map to metric, bucketing, sequencing and transform. A function counts as an
 * aggregation when it is bucketing or metric. The printed form is the name followed by the
 * subclass's argument strings, and it also serves as the default lookup key and as toString.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.apache.commons.lang3.StringUtils;

/**
 * Equality and hash code use only functionName, so two instances with the same name but different
 * arguments are equal at this level.
 */
@EqualsAndHashCode(of = "functionName")
public abstract class AbstractQueryFunction implements QueryFunction {
    private static final String ARGUMENT_SEPARATOR = ", ";

    @Getter
    protected final String functionName;
    /**
     * The positional and keyword argument getters below read straight from this object.
     */
    protected final FunctionArguments functionArguments;

    AbstractQueryFunction(String functionName, FunctionArguments functionArguments) {
        this.functionName = functionName;
        this.functionArguments = functionArguments;
    }

    @Override
    public boolean isAggregationFunction() {
        // Sequencing and transform functions therefore do not count as aggregations.
        return isBucketingFunction() || isMetricFunction();
    }

    @Override
    public AggregationFunction asAggregationFunction() {
        if (isAggregationFunction()) {
            return (AggregationFunction)this;
        } else {
            // Sequencing and transform functions reach this branch when a caller has not checked
            // isAggregationFunction first.
            throw new ADQLIllegalStateException("Not an aggregation function");
        }
    }

    @Override
    public boolean isBucketingFunction() {
        return FunctionTypeVisitor.isBucketingFunction(this);
    }

    @Override
    public boolean isMetricFunction() {
        return FunctionTypeVisitor.isMetricFunction(this);
    }

    @Override
    public boolean isTransformFunction() {
        return FunctionTypeVisitor.isTransformFunction(this);
    }

    @Override
    public List<ValueReference> getPositionalArguments() {
        return getFunctionArguments().getPositionalArguments();
    }

    @Override
    public Map<String, ConstantReference> getKeywordArguments() {
        return getFunctionArguments().getKeywordArguments();
    }

    @Override
    public FunctionArguments getFunctionArguments() {
        return functionArguments;
    }

    @Override
    public String getPublicFunctionName() {
        return functionName;
    }

    @Override
    public String getDefaultLookup() {
        return getFullField();
    }

    protected abstract List<String> getArgumentsAsStrings();

    @Override
    public String getFullField() {
        // For name count and argument strings "a" and "b" this gives "count(a, b)", and an empty
        // argument list gives "count()".
        return String.format("%s(%s)", getFunctionName(), StringUtils.join(getArgumentsAsStrings(), ARGUMENT_SEPARATOR));
    }

    @Override
    public String toString() {
        return getFullField();
    }

    private static class FunctionTypeVisitor extends DefaultQueryFunctionVisitor<FunctionTypeVisitor.FunctionType, Void> {
        enum FunctionType {
            METRIC,
            BUCKETING,
            SEQUENCING,
            TRANSFORM
        }

        /**
         * One shared instance is enough because the visitor has no fields and ignores its Void
         * context.
         */
        private final static FunctionTypeVisitor INSTANCE = new FunctionTypeVisitor();

        public static boolean isBucketingFunction(QueryFunction function) {
            // Each kind test dispatches again through accept; the kind is not cached.
            return function.accept(INSTANCE, null) == FunctionType.BUCKETING;
        }

        public static boolean isMetricFunction(QueryFunction function) {
            return function.accept(INSTANCE, null) == FunctionType.METRIC;
        }

        public static boolean isTransformFunction(QueryFunction function) {
            return function.accept(INSTANCE, null) == FunctionType.TRANSFORM;
        }

        @Override
        public FunctionType visitMetricFunction(AggregationFunction function, Void emptyContext) {
            return FunctionType.METRIC;
        }

        @Override
        public FunctionType visitBucketingFunction(AggregationFunction function, Void emptyContext) {
            return FunctionType.BUCKETING;
        }

        @Override
        public FunctionType visitSequencingFunction(QueryFunction function, Void emptyContext) {
            return FunctionType.SEQUENCING;
        }

        @Override
        public FunctionType visitTransformFunction(QueryFunction function, Void emptyContext) {
            return FunctionType.TRANSFORM;
        }
    }

}
