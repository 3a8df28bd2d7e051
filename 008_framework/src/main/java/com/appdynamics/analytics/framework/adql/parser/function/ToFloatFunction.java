/*
 * Represents the toFloat query function. from() checks the argument count and keeps the first
 * argument as the input. validateArgumentTypes then limits that input's schema type to a fixed
 * whitelist. The output is a float field whatever the input type, and accept hands the node to the
 * matching visitor method.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Set;

/**
 * Conversion function to convert another type to a float
 */
@EqualsAndHashCode(callSuper = true)
public class ToFloatFunction extends AbstractQueryFunction {

    /**
     * Whitelist of input types: integer, string, boolean and float. Any other schema type, such as
     * DATETIME, is outside the set.
     */
    private final static Set<EventFieldType> VALID_INPUT_TYPES =
            ImmutableSet.of(EventFieldType.NUMBER_INT, EventFieldType.STRING, EventFieldType.BOOLEAN,
                            EventFieldType.NUMBER_FLOAT);

    /**
     * Bounds 1 and 1: toFloat takes exactly one argument.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR =
            new ArgumentValidator(1, 1, "toFloat");

    private final ValueReference inputValueReference;

    private ToFloatFunction(FunctionArguments functionArguments, ValueReference inputValueReference) {
        super("toFloat", functionArguments);
        this.inputValueReference = inputValueReference;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // The output type does not depend on the input, so toFloat(intField) and
        // toFloat(stringField) both report NUMBER_FLOAT.
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_FLOAT);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        // The all-field check runs before the schema lookup, and both checks apply to the single
        // input argument.
        ARGUMENT_VALIDATOR.checkForAllField(this.inputValueReference);
        ARGUMENT_VALIDATOR
                .validateArgumentType(
                        VALID_INPUT_TYPES,
                        querySchema.getFieldType(this.inputValueReference)
                );
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        // Always a one-element list, since exactly one argument is allowed.
        return ImmutableList.of(this.inputValueReference.toFriendlyString());
    }

    /**
     * Returns the result of the visitor method for this function
     *
     * @param <T>       the return type of the visitor
     * @param <Context> the context (state) passed through the visitor
     */
    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitToFloatFunction(this, context);
    }

    public static ToFloatFunction from(FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

        // Taken only after the count check above has passed, so exactly one argument is present.
        ValueReference inputValueReference = functionArguments.getFirst();

        return new ToFloatFunction(
                functionArguments,
                inputValueReference
        );
    }

}
