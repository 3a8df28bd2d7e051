/*
 * Represents the trim query function over a single argument. from() checks the argument count and
 * keeps the first argument as the input. validateArgumentTypes requires that input to be a string
 * field, and the function reports a string output. accept routes the node to the visitor's trim
 * method.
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

@EqualsAndHashCode(callSuper = true)
public class TrimFunction extends AbstractQueryFunction {

    /**
     * Bounds 1 and 1: trim takes exactly one argument.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1,
            "trim");

    /**
     * The argument being trimmed; it must resolve to a STRING field in the schema.
     */
    private final ValueReference inputString;

    private TrimFunction(FunctionArguments functionArguments, ValueReference inputString) {
        super("trim", functionArguments);
        this.inputString = inputString;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // Reports STRING, the same type the input is required to have.
        return FieldMetadata.from(getFunctionName(), EventFieldType.STRING);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        ARGUMENT_VALIDATOR.checkForAllField(this.inputString);
        // Only STRING is accepted, so trim(intField) fails here.
        ARGUMENT_VALIDATOR.validateArgumentType(
                EventFieldType.STRING,
                querySchema.getFieldType(this.inputString)
        );
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        return ImmutableList.of(this.inputString.toFriendlyString());
    }

    /**
     * Returns the result of the visitor method for this function
     *
     * @param <T>       the return type of the visitor
     * @param <Context> the context (state) passed through the visitor
     */
    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitTrimFunction(this, context);
    }

    public static TrimFunction from(FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        // Read only after the count check has passed, so exactly one argument is present.
        ValueReference inputValueReference = functionArguments.getFirst();
        return new TrimFunction(functionArguments, inputValueReference);
    }
}
