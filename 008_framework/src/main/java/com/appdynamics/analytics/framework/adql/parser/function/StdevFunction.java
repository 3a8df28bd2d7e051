/*
 * Builds the stdev aggregation over one numeric input; unlike min and max, datetime inputs are not
 * among its allowed types. The from factory validates the argument count before the private
 * constructor runs, and there is no ValueReference overload. The output is typed NUMBER_FLOAT
 * whatever the input, and accept dispatches to the visitor's stdev case.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import lombok.EqualsAndHashCode;

import java.util.Set;

/**
 * The standard deviation of a numeric input, always a float.
 */
@EqualsAndHashCode(callSuper = true)
public class StdevFunction extends SingleArgumentQueryFunction
{
    /**
     * Exactly one argument, checked by from and exposed through argumentValidator.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1, "stdev");

    private StdevFunction(FunctionArguments functionArguments)
    {
        super("stdev", functionArguments);
    }

    public static StdevFunction from(FunctionArguments functionArguments)
    {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        return new StdevFunction(functionArguments);
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // Fixed to NUMBER_FLOAT without consulting the schema, so even a whole-number input yields
        // a float column.
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_FLOAT);
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes()
    {
        return EventFieldType.NUMERIC_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator()
    {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitStdevFunction(this, context);
    }
}
