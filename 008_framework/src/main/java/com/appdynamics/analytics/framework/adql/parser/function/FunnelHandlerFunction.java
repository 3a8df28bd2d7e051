/*
 * Represents the funnel function: a field followed by an ordered series of filter levels. from()
 * requires at least one positional argument with a field first, turns each remaining positional
 * argument into a filter level in order, and parses the keyword options for health and abandoners.
 * Type validation then requires the field to be string-typed, and the result is reported as an
 * ARRAY field. Layer accessors index filterLevels from zero in argument order.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.function.keyword.FunnelKeywordArguments;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class FunnelHandlerFunction extends AbstractQueryFunction {
    /**
     * Declares from one to unlimited arguments, but from() checks the count itself. In the shown
     * code this validator is used only for the field checks in validateArgumentTypes.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, Integer.MAX_VALUE, "funnel");

    private final List<Filter> filterLevels;
    private final FieldReference fieldReference;
    private final FunnelKeywordArguments funnelKeywordArguments;

    private FunnelHandlerFunction(FunctionArguments functionArguments,
                                  FieldReference valueReference,
                                  List<Filter> filterLevels,
                                  FunnelKeywordArguments funnelKeywordArguments) {
        super("funnel", functionArguments);
        fieldReference = valueReference;
        this.funnelKeywordArguments = funnelKeywordArguments;
        this.filterLevels = ImmutableList.copyOf(filterLevels);
    }

    public static FunnelHandlerFunction from(FunctionArguments functionArguments) {
        // A funnel with only the field argument passes this check and ends up with zero filter
        // levels.
        if (functionArguments.numPositionalArguments() < 1) {
            throw new ADQLInvalidArgumentException("Funnel function requires input arguments");
        }
        ValueReference valueReference = functionArguments.getFirst();
        if (!(valueReference instanceof FieldReference)) {
            throw new ADQLParsingException("Funnel is only valid on fields");

        }
        FunnelKeywordArguments funnelKeywordArguments = FunnelKeywordArguments.from(functionArguments.getKeywordArguments());
        // Each positional argument after the field must be a filter, or processFunnelArguments
        // throws. For funnel(f, A, B) the levels are A then B.
        List<Filter> filterLevels = processFunnelArguments(functionArguments.getPositionalArgumentsExceptFirst());

        // showAbandoners is rejected when there are fewer than two levels, so funnel(f, A) with it
        // set throws.
        if (funnelKeywordArguments.isShowAbandoners()) {
            if (filterLevels.size() < 2) {
                throw new ADQLInvalidArgumentException("showAbandoners can only be used with at least two filter levels");
            }
        }

        return new FunnelHandlerFunction(functionArguments, (FieldReference) valueReference, filterLevels, funnelKeywordArguments);
    }

    private static List<Filter> processFunnelArguments(List<ValueReference> arguments) {
        ImmutableList.Builder<Filter> filterLevels = ImmutableList.builder();
        for (ValueReference argument : arguments) {
            if (argument instanceof FilterReference) {
                filterLevels.add(((FilterReference) argument).getFilter());
            } else {
                throw new ADQLParsingException(String.format("Invalid argument to filter function: [%s]", argument));
            }
        }

        return filterLevels.build();
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitFunnelHandlerFunction(this, context);
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        return FieldMetadata.from(getFunctionName(), EventFieldType.ARRAY);
    }

    public ValueReference getInputValueReference() {
        return fieldReference;
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        // Refuses any reference that checkForAllField rejects, and requires the field's schema
        // type to be one of STRING_EVENT_FIELD_TYPES.
        ARGUMENT_VALIDATOR.checkForAllField(fieldReference);
        ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.STRING_EVENT_FIELD_TYPES, querySchema.getFieldType(fieldReference));
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        // Only the field label is included; the filter levels do not appear in the argument
        // strings.
        return ImmutableList.of(fieldReference.getDefaultLabel());
    }

    public int getNumFunnelLayers() {
        return filterLevels.size();
    }

    /**
     * Layer indexes start at zero. An index outside 0 to getNumFunnelLayers() minus 1 makes the
     * immutable list throw IndexOutOfBoundsException.
     */
    public Filter getFilterForLayer(int layer) {
        return filterLevels.get(layer);
    }

    public FieldReference getFunnelField() {
        // The cast cannot fail, because from() only stores FieldReference inputs.
        return (FieldReference) getInputValueReference();
    }

    public Optional<ConstantReference> getHealth() {
        return funnelKeywordArguments.health();
    }

    public boolean isShowHealth() {
        return funnelKeywordArguments.isShowHealth();
    }

    public boolean isShowAbandoners() {
        return funnelKeywordArguments.isShowAbandoners();
    }

    public static enum FunnelQueryType {
        DISTINCT_COUNT_ONLY,
        DRILL_DOWN;

    }

    /**
     * Chosen by how many value references the query selects. Exactly one gives
     * DISTINCT_COUNT_ONLY, while two or more give DRILL_DOWN, and so does an empty list.
     */
    public static FunnelQueryType getQueryType(List<ValueReference> valueReferences) {
        return valueReferences.size() == 1 ? FunnelQueryType.DISTINCT_COUNT_ONLY : FunnelQueryType.DRILL_DOWN;
    }

    public List<Filter> getFilterLevels() {
        // Returns the immutable copy made in the constructor, so callers cannot change the levels.
        return filterLevels;
    }

    public FunnelKeywordArguments getFunnelKeywordArguments() {
        return funnelKeywordArguments;
    }

    public FieldReference getFieldReference() {
        return fieldReference;
    }
}
