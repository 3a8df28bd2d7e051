/*
 * The distinctcount aggregation. from checks the argument count before the private constructor
 * runs. The inherited type check accepts every field type. The output is integer metadata named
 * distinctcount. Unlike count, it does not override validateArgumentTypes, so a * argument is
 * given to the inherited check like any other. accept sends the visitor to its distinct-count
 * case.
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
 * How many distinct values the input takes.
 */
@EqualsAndHashCode(callSuper = true)
public class DistinctCountFunction extends SingleArgumentQueryFunction
{
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1, "distinctcount");

    /**
     * Private so construction always goes through from.
     */
    private DistinctCountFunction(FunctionArguments functionArguments)
    {
        super("distinctcount", functionArguments);
    }

    public static DistinctCountFunction from(FunctionArguments functionArguments)
    {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        return new DistinctCountFunction(functionArguments);
    }

    /**
     * Wraps one reference as FunctionArguments and reuses the validating from.
     */
    public static DistinctCountFunction from(ValueReference valueReference)
    {
        return from(FunctionArguments.fromSingleArgument(valueReference));
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // Integer output whatever the input type, because the result is a number of values and not
        // one of the values.
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_INT);
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes()
    {
        // Every field type is accepted, as with count.
        return EventFieldType.ALL_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator()
    {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitDistinctCountFunction(this, context);
    }
}
