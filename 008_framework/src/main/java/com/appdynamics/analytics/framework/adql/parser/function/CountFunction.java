/*
 * The count aggregation, whose output is integer metadata named count. from checks the argument
 * count before the private constructor runs. For count(*) the type check is skipped entirely;
 * isAllCount detects it with ValueReferenceUtil.isAllField on the input reference. For any other
 * input the inherited check runs with every field type allowed. accept sends the visitor to its
 * count case.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;
import lombok.EqualsAndHashCode;

import java.util.Set;

/**
 * How many values the input has; count(*) counts the events.
 */
@EqualsAndHashCode(callSuper = true)
public class CountFunction extends SingleArgumentQueryFunction
{
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1, "count");

    /**
     * Private so construction always goes through the argument-count check in from.
     */
    private CountFunction(FunctionArguments functionArguments)
    {
        super("count", functionArguments);
    }

    public static CountFunction from(FunctionArguments functionArguments)
    {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        return new CountFunction(functionArguments);
    }

    public static CountFunction from(ValueReference valueReference)
    {
        return from(FunctionArguments.fromSingleArgument(valueReference));
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // Integer output whatever the input type, so a count over a string field is still an
        // integer.
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_INT);
    }

    /**
     * True for count(*), which counts the events.
     */
    public boolean isAllCount() {
        // inputValueReference is inherited; this checks whether it is the all-field reference.
        return ValueReferenceUtil.isAllField(inputValueReference);
    }

    /**
     * count(*) is the one aggregation allowed on all fields.
     */
    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        // Skipping the inherited check is what lets * through; every named field still goes
        // through it.
        if (!isAllCount()) {
            super.validateArgumentTypes(querySchema);
        }
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes()
    {
        // Every field type is accepted here, unlike avg, which takes only numeric types.
        return EventFieldType.ALL_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator()
    {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitCountFunction(this, context);
    }
}
