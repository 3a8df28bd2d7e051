/*
 * Represents the toInt query function. from() checks that there is one argument and keeps it as
 * the input. validateArgumentTypes applies only the all-field and complex-type checks to that
 * input, and the function always reports an integer output. Visitors reach it through accept.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * Conversion function to convert another type to a int
 */
@EqualsAndHashCode(callSuper = true)
public class ToIntFunction extends AbstractQueryFunction {

    /**
     * Bounds 1 and 1: toInt takes exactly one argument.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1,
            "toInt");

    private final ValueReference inputValueReference;

    private ToIntFunction(FunctionArguments functionArguments, ValueReference inputValueReference) {
        super("toInt", functionArguments);
        this.inputValueReference = inputValueReference;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // Reports NUMBER_INT whatever the input type.
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_INT);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        ARGUMENT_VALIDATOR.checkForAllField(this.inputValueReference);
        // Unlike toFloat, which uses a fixed whitelist, the only type restriction here is the
        // complex-type check, so any type that check lets through is accepted.
        ARGUMENT_VALIDATOR.checkForComplexType(querySchema.getFieldType(this.inputValueReference));
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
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
        return visitor.visitToIntFunction(this, context);
    }

    public static ToIntFunction from(FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

        // Read after the count check, so exactly one argument is present.
        ValueReference inputValueReference = functionArguments.getFirst();

        return new ToIntFunction(
                functionArguments,
                inputValueReference
        );
    }

}
