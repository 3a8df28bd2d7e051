/*
 * Rewrites a value-reference tree so that each now() call reached through function positional
 * arguments becomes one prebuilt to_date(currentTime) reference, and field references stay as they
 * are. visitFunctionReference first rebuilds the positional arguments by visiting them with this
 * visitor. It then passes the function and its new arguments to the inner function visitor, which
 * dispatches on the function's type. A now() call yields the shared replacement, while
 * visitFunction rebuilds any other function it handles by name through the factory.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.function.DefaultQueryFunctionVisitor;
import com.appdynamics.analytics.framework.adql.parser.function.NowFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunctionFactory;
import com.appdynamics.analytics.framework.adql.parser.function.ToDateFunction;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.IdentityHashMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Replaces now() function calls with a to_date(currentTime) value reference.
 */
class NowReferenceReplacementVisitor extends ValueReferenceReplacementVisitor {

    /**
     * Built once per instance, so the same to_date node object stands in for every now() in the
     * query.
     */
    private final ReplacementFunctionVisitor innerVisitor;

    NowReferenceReplacementVisitor(long currentTime) {
        super(new IdentityHashMap<>());
        // For currentTime 1000 the replacement is to_date(1000), with the time as the single
        // positional constant argument.
        this.innerVisitor = new ReplacementFunctionVisitor(new FunctionReference(
                ToDateFunction.from(FunctionArguments.positionalOnly(ImmutableList.of(ConstantReference.of(currentTime))))
        ));
    }

    @Override
    public ValueReference visitFieldReference(FieldReference fieldReference) {
        // A field holds no function calls, so the same instance is returned.
        return fieldReference;
    }

    @Override
    public ValueReference visitFunctionReference(FunctionReference functionReference) {
        QueryFunction queryFunction = functionReference.getQueryFunction();
        // Children are visited before their parent is rebuilt; keyword arguments pass through
        // unvisited, so a now() among them is left in place.
        FunctionArguments newArguments = new FunctionArguments(
                queryFunction.getPositionalArguments().stream()
                        .map(arg -> arg.accept(this))
                        .collect(Collectors.toList()),
                queryFunction.getKeywordArguments()
        );

        return queryFunction.accept(innerVisitor, newArguments);
    }

    /**
     * Used to replace functions inside another functions.
     */
    @RequiredArgsConstructor
    private static class ReplacementFunctionVisitor extends DefaultQueryFunctionVisitor<ValueReference, FunctionArguments> {
        private final ValueReference nowReplacement;

        @Override
        public ValueReference visitFunction(QueryFunction function, FunctionArguments newArguments) {
            // A fresh function is made from the old one's name and the already-visited arguments
            // rather than changing the old object.
            return new FunctionReference(QueryFunctionFactory.make(function.getFunctionName(), newArguments));
        }

        @Override
        public ValueReference visitNowFunction(NowFunction nowFunction, FunctionArguments newArguments) {
            // The rebuilt arguments are ignored because the whole now() call is swapped out.
            return nowReplacement;
        }
    }
}
