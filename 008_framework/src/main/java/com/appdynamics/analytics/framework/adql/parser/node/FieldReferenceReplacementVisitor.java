/*
 * Swaps field references inside a value reference tree for the replacements given in a map,
 * matched by object identity, and descends into function arguments.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunctionFactory;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import java.util.IdentityHashMap;
import java.util.stream.Collectors;

class FieldReferenceReplacementVisitor extends ValueReferenceReplacementVisitor {
    FieldReferenceReplacementVisitor(IdentityHashMap<ValueReference, ValueReference> replacementFieldReferences) {
        // The map is copied, so later changes to the caller's map do not reach this visitor.
        // Identity matching means only that exact instance is replaced, not an equal one.
        super(new IdentityHashMap<>(replacementFieldReferences));
    }

    @Override
    public ValueReference visitFieldReference(FieldReference fieldReference) {
        // Fields that are not in the map come back as themselves.
        return replacementReferences.getOrDefault(fieldReference, fieldReference);
    }

    @Override
    public ValueReference visitFunctionReference(FunctionReference functionReference) {
        final QueryFunction queryFunction = functionReference.getQueryFunction();
        // Only positional arguments are visited; keyword constants are kept as they are. The
        // function is rebuilt through QueryFunctionFactory even when no argument changed.
        final FunctionArguments newArguments =
            new FunctionArguments(
                queryFunction.getPositionalArguments().stream()
                    .map(arg -> arg.accept(this))
                    .collect(Collectors.toList()),
                queryFunction.getKeywordArguments());

        return new FunctionReference(
            QueryFunctionFactory.make(queryFunction.getFunctionName(), newArguments));
    }
}
