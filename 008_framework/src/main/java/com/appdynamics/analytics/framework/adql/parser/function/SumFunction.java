/*
 * Builds the sum aggregation over one numeric input. The from factories check the argument count,
 * the ValueReference form wrapping its reference as the only argument, before the private
 * constructor runs. The output keeps the input's type from the schema. allowedInputTypes limits
 * inputs to numeric types, excluding the datetimes that min and max accept, and accept dispatches
 * to the visitor's sum case.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import lombok.EqualsAndHashCode;

import java.util.Set;

/**
 * The sum of a numeric input, in the input's type.
 */
@EqualsAndHashCode(callSuper = true)
public class SumFunction extends SingleArgumentQueryFunction
{
    /**
     * Permits exactly one argument; the same instance is used by from and returned by
     * argumentValidator.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1, "sum");

    private SumFunction(FunctionArguments functionArguments)
    {
        super("sum", functionArguments);
    }

    public static SumFunction from(FunctionArguments functionArguments)
    {
        // Every SumFunction passes this check, since the private constructor is reachable only
        // from here.
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        return new SumFunction(functionArguments);
    }

    public static SumFunction from(ValueReference valueReference)
    {
        return from(FunctionArguments.fromSingleArgument(valueReference));
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // The sum is typed like its input as the schema reports it: a NUMBER_FLOAT input gives a
        // NUMBER_FLOAT sum.
        return FieldMetadata.from(getFunctionName(), querySchema.getFieldType(getInputValueReference()));
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes()
    {
        // Numeric types only, so sum over a datetime field is outside the allowed set.
        return EventFieldType.NUMERIC_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator()
    {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitSumFunction(this, context);
    }
}
