/*
 * Builds the terms bucketing aggregation over one input of any event field type, optionally
 * followed by a second positional argument. The from factories check for one or two arguments
 * before the private constructor runs, and the ValueReference form supplies only the input.
 * getArgumentsAsStrings renders every argument, while getDefaultLookup uses only the function name
 * and input label. The output keeps the input's type from the schema, and accept dispatches to the
 * visitor's terms case.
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
 * Groups events by the values of its input, the bucketing behind a plain field in an aggregating
 * select. Users can't write it; GroupByTransformation adds it. Extra arguments, as in terms(id,5),
 * don't change its default lookup terms(id).
 */
@EqualsAndHashCode(callSuper = true)
public class TermsFunction extends AggregationFunction
{
    /**
     * One or two arguments: the input, plus at most one more.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 2, "terms");

    private TermsFunction(FunctionArguments functionArguments)
    {
        super("terms", functionArguments);
    }

    public static TermsFunction from(FunctionArguments functionArguments)
    {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        return new TermsFunction(functionArguments);
    }

    public static TermsFunction from(ValueReference valueReference)
    {
        return from(FunctionArguments.fromSingleArgument(valueReference));
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        return FieldMetadata.from(getFunctionName(), querySchema.getFieldType(getInputValueReference()));
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        // An immutable list with the input first, then each remaining positional argument in
        // order.
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // The input uses its default label, the same text getDefaultLookup uses.
        builder.add(inputValueReference.getDefaultLabel());
        // Later arguments use their friendly strings, so terms(id,5) lists the label of id
        // followed by the friendly string of 5.
        for (ValueReference argument : functionArguments.getPositionalArgumentsExceptFirst()) {
            builder.add(argument.toFriendlyString());
        }
        return builder.build();
    }

    @Override
    public String getDefaultLookup() {
        // Built only from the name and the input label; an input labelled id gives terms(id),
        // whatever arguments follow it.
        return String.format("%s(%s)", getFunctionName(), inputValueReference.getDefaultLabel());
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes()
    {
        // Every field type can be bucketed, unlike the numeric-only aggregations.
        return EventFieldType.ALL_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator()
    {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitTermsFunction(this, context);
    }
}
