/*
 * Models the relevantfields aggregation of an ADQL query. The static from factory checks the
 * argument count, reads the optional arguments after the field into a background filter and up to
 * two integer sizes, and builds an immutable instance. Later stages ask it for its fixed
 * object-shaped output schema, the input types it accepts and its label, and dispatch on it
 * through a QueryFunctionVisitor.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.List;
import java.util.Set;

@Getter
@EqualsAndHashCode(callSuper = true)
public class RelevantFieldsFunction extends AggregationFunction {

    /**
     * Allows one to three arguments: the field, then optionally a background filter and/or integer
     * sizes.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 3, "relevantfields");
    private static final Set<EventFieldType> ALLOWED_INPUT_TYPES =
            Sets.immutableEnumSet(EventFieldType.NUMBER_INT, EventFieldType.STRING);
    /**
     * Output does not depend on the query schema: each result is an object with a string key, a
     * float score and foreground/background counts and percentages.
     */
    private static final FieldMetadata OUTPUT_FIELD_METADATA = FieldMetadata.Builder.newBuilder()
            .setFieldName("relevantfields")
            .setFieldType(EventFieldType.OBJECT)
            .setChildren(ImmutableList.of(
                    FieldMetadata.from("key", EventFieldType.STRING),
                    FieldMetadata.from("score", EventFieldType.NUMBER_FLOAT),
                    FieldMetadata.from("count", EventFieldType.NUMBER_INT),
                    FieldMetadata.from("foreground_percent", EventFieldType.NUMBER_FLOAT),
                    FieldMetadata.from("background_percent", EventFieldType.NUMBER_FLOAT),
                    FieldMetadata.from("foreground_count", EventFieldType.NUMBER_INT),
                    FieldMetadata.from("background_count", EventFieldType.NUMBER_INT)))
            .build();
    /**
     * Null when no FilterReference argument was given.
     */
    private final Filter backgroundFilter;

    /*
     * -1 when not given as an argument or when a background filter is given.
     */
    private final long supersetSize;
    /**
     * Set only by a second integer argument, and -1 otherwise, including whenever a background
     * filter is present.
     */
    private final long subsetSize;

    private RelevantFieldsFunction(final FunctionArguments functionArguments, final Filter backgroundFilter, final long supersetSizeFromArgument, final long subsetSize) {
        super("relevantfields", functionArguments);
        this.backgroundFilter = backgroundFilter;
        this.supersetSize = supersetSizeFromArgument;
        this.subsetSize = subsetSize;
    }

    public static RelevantFieldsFunction from(final FunctionArguments functionArguments) {

        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

        Filter backgroundFilter = null;
        long supersetSizeFromArgument = -1;
        long subsetSize = -1;
        // Arguments are classified by kind, not position, so a filter and integers may come in any
        // order; a second filter replaces the first.
        for (final ValueReference arg : functionArguments.getPositionalArgumentsExceptFirst()) {
            if (arg instanceof FilterReference) {
                backgroundFilter = ((FilterReference) arg).getFilter();
            } else if (arg instanceof ConstantReference && FunctionArgumentUtil.extractConstantReference(arg).isIntType()) {
                final ConstantReference constantReference = FunctionArgumentUtil.extractConstantReference(arg);
                // The first integer seen fills the superset size and a later one the subset size,
                // so relevantfields(f, 1000, 50) gives superset 1000 and subset 50.
                if (supersetSizeFromArgument == -1) {
                    supersetSizeFromArgument = constantReference.numericValue().longValue();
                } else {
                    subsetSize = constantReference.numericValue().longValue();
                }
            } else {
                // Anything that is neither a filter nor an integer constant, such as a float or
                // string constant, is rejected.
                throw new ADQLInvalidArgumentException("The optional argument of relevantfields must be a background filter and/or a given superset size.");
            }
        }

        // A background filter takes precedence: relevantfields(f, filter, 1000) ends with both
        // sizes at -1, so the 1000 has no effect.
        if (backgroundFilter != null) {
            supersetSizeFromArgument = -1;
            subsetSize = -1;
        }

        return new RelevantFieldsFunction(functionArguments, backgroundFilter, supersetSizeFromArgument, subsetSize);
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(final QuerySchema querySchema) {
        return OUTPUT_FIELD_METADATA;
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes() {
        return ALLOWED_INPUT_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator() {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        // Only the inherited input field's label is used, so the filter and size arguments never
        // appear in the string form.
        return ImmutableList.of(inputValueReference.getDefaultLabel());
    }

    @Override
    public <T, Context> T accept(final QueryFunctionVisitor<T, Context> visitor, final Context context) {
        return visitor.visitRelevantFieldsFunction(this, context);
    }

    @Override
    public String toString() {
        return "RelevantFieldsFunction{backgroundFilter=" + backgroundFilter + ", supersetSize=" + supersetSize
                + ", subsetSize=" + subsetSize + '}';
    }
}
