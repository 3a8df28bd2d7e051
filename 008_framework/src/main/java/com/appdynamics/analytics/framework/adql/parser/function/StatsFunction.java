/*
 * Describes the ADQL stats function, which takes one numeric or datetime input and produces a
 * single object field with count, min, max, avg and sum children. The child types come from the
 * input field's type as looked up in the query schema: min, max and sum keep that type, count is
 * an integer and avg is a float.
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
import java.util.Set;

/**
 *
 * A 'stats()' function always returns a schema in the following format:
 *
 * "{
 *      "count": "[BIGINT]"
 *      "min":   "[input_field_type]"
 *      "max":  "[input_field_type]"
 *      "avg":  "[float]"
 *      "sum":  "[input_field_type]"
 * }"
 */
@EqualsAndHashCode(callSuper = true)
public class StatsFunction extends SingleArgumentQueryFunction
{

    /**
     * Shared by every instance and returned by argumentValidator().
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 1, "stats");

    private StatsFunction(FunctionArguments functionArguments)
    {
        super("stats", functionArguments);
    }

    public static StatsFunction from(FunctionArguments functionArguments)
    {
        return new StatsFunction(functionArguments);
    }

    /**
     * Wraps a single reference as the sole positional argument.
     */
    public static StatsFunction from(ValueReference valueReference)
    {
        return from(FunctionArguments.fromSingleArgument(valueReference));
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // The outer field is always named stats and typed OBJECT; its children depend only on the
        // input field's type.
        return FieldMetadata.Builder.newBuilder()
                .setFieldName("stats")
                .setFieldType(EventFieldType.OBJECT)
                .setChildren(getFieldMetadata(querySchema.getFieldType(getInputValueReference())))
                    .build();
    }

    /**
     * Public and static so that the child layout can be built from an input type alone; the order
     * is count, min, max, avg, sum.
     */
    public static List<FieldMetadata> getFieldMetadata(EventFieldType inputFieldType) {
        return ImmutableList.of(FieldMetadata.from("count", EventFieldType.NUMBER_INT),
                FieldMetadata.from("min", inputFieldType),
                FieldMetadata.from("max", inputFieldType),
                FieldMetadata.from("avg", EventFieldType.NUMBER_FLOAT),
                FieldMetadata.from("sum", inputFieldType));
    }

    public EventFieldType getInputFieldType(QuerySchema querySchema) {
        return querySchema.getFieldType(getInputValueReference());
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes()
    {
        return EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator()
    {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitStatsFunction(this, context);
    }
}
