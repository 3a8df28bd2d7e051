/*
 * Converts query functions to and from SerializedFunction, as a name plus positional and keyword
 * arguments. Positional arguments may be any value reference, while keyword arguments must be
 * constants. Both sides delegate operand conversion to ValueReferenceSerDe and cast keyword values
 * to the constant types. Deserialization rebuilds the function through QueryFunctionFactory from
 * its stored name and the decoded arguments.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunctionFactory;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedConstantReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedFunction;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FunctionSerDe {
    /**
     * Private constructor, because the class offers only static helpers.
     */
    private FunctionSerDe() { }

    public static SerializedFunction serialize(QueryFunction queryFunction) {
        return new SerializedFunction(queryFunction.getFunctionName(),
                serializePositionalArguments(queryFunction.getPositionalArguments()),
                serializeKeywordArguments(queryFunction.getKeywordArguments()));
    }

    public static QueryFunction deserialize(SerializedFunction serializedFunction) {
        return QueryFunctionFactory.make(serializedFunction.getFunctionName(), new FunctionArguments(
                deserializePositionalArguments(serializedFunction.getPositionalArguments()),
                deserializeKeywordArguments(serializedFunction.getKeywordArguments())
        ));
    }

    private static Map<String, SerializedConstantReference> serializeKeywordArguments(Map<String, ConstantReference> keywordArguments) {
        // Maps.transformValues returns a lazy view, so each value is converted again on every read
        // and later changes to the source map show through.
        return Maps.transformValues(keywordArguments, FunctionSerDe::serializedConstantReference);
    }

    private static SerializedConstantReference serializedConstantReference(ConstantReference constantReference) {
        // Relies on ValueReferenceSerDe turning a ConstantReference into a
        // SerializedConstantReference; any other result fails here with ClassCastException.
        return (SerializedConstantReference) ValueReferenceSerDe.serialize(constantReference);
    }

    private static List<SerializedValueReference> serializePositionalArguments(List<ValueReference> positionalArguments) {
        // Stream order is kept, so each argument stays at its original position.
        return positionalArguments.stream()
                .map(ValueReferenceSerDe::serialize)
                .collect(Collectors.toList());
    }

    private static List<ValueReference> deserializePositionalArguments(List<SerializedValueReference> serializedPositionalArguments) {
        return serializedPositionalArguments.stream().map(ValueReferenceSerDe::deserialize).collect(Collectors.toList());
    }

    private static Map<String, ConstantReference> deserializeKeywordArguments(Map<String, SerializedConstantReference> serializedKeywordArguments) {
        // This is also a lazy view: decoding and the cast to ConstantReference happen when a value
        // is read, so a bad entry fails at that point, not here.
        return Maps.transformValues(serializedKeywordArguments, FunctionSerDe::getConstantReference);
    }

    private static ConstantReference getConstantReference(SerializedConstantReference serializedConstantReference) {
        return (ConstantReference) ValueReferenceSerDe.deserialize(serializedConstantReference);
    }
}
