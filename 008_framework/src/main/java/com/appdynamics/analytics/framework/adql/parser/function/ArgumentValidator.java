/*
 * Holds one function's name and inclusive bounds on its positional argument count. Its checks each
 * throw an ADQL exception carrying that name when the input does not fit.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;

import java.util.Set;

public class ArgumentValidator {
    private final int minArgs;
    private final int maxArgs;
    private final String functionName;

    public ArgumentValidator(int minArgs, int maxArgs, String functionName) {
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.functionName = functionName;
    }

    public void validateArgumentCount(FunctionArguments functionArguments) {
        // Bounds are inclusive and keyword arguments are not counted: with min 1 and max 2, one or
        // two positional arguments pass, while zero or three throw.
        if (functionArguments.numPositionalArguments() < minArgs || functionArguments.numPositionalArguments() > maxArgs) {
            throw new ADQLInvalidArgumentException(String.format("Unexpected number of arguments for %s function.", functionName));
        }
    }

    public void validateArgumentType(EventFieldType allowedType, EventFieldType inputType) {
        // This form needs an exact match, so any type other than allowedType fails, even a related
        // one.
        if (!allowedType.equals(inputType)) {
            throw ADQLParsingException.wrongArgumentTypeException(functionName, inputType);
        }
    }

    public void validateArgumentType(Set<EventFieldType> allowedTypes, EventFieldType inputType) {
        if (!allowedTypes.contains(inputType)) {
            throw ADQLParsingException.wrongArgumentTypeException(functionName, inputType);
        }
    }

    public void checkForAllField(ValueReference... inputValueReferences) {
        // Stops at the first all-field reference, and an empty argument array passes.
        for (ValueReference valueReference : inputValueReferences) {
            if (ValueReferenceUtil.isAllField(valueReference)) {
                throw ADQLParsingException.cannotApplyToAllFieldException(functionName);
            }
        }
    }

    void checkForComplexType(EventFieldType inputValueType) {
        // Membership in EventFieldType.COMPLEX_TYPES alone decides the outcome, and the function
        // name goes into the message.
        if (EventFieldType.COMPLEX_TYPES.contains(inputValueType)) {
            throw new ADQLParsingException(String.format("%s cannot be called on complex type", functionName));
        }
    }
}
