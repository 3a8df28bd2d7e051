/*
 * Defines the ADQL series aggregation, which buckets a numeric or datetime input field by an
 * interval and can take an optional min and max range. The first positional argument is the input;
 * the remaining positional arguments are kept in order as interval, range min and range max, which
 * is the same order SeriesFunctionBuilder relies on. Keyword arguments are parsed into
 * SeriesKeywordArguments, and these decide the output type and the offset, strict-endpoint and
 * range-style flags. Instances are made through from(), which accepts only 2 or 4 positional
 * arguments, and toBuilder() turns an instance back into a builder that goes through from() again.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.function.keyword.SeriesKeywordArguments;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import com.google.common.math.LongMath;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An ADQL {@code series} function.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class SeriesFunction extends AggregationFunction
{
    /**
     * Shared by every instance and returned by argumentValidator(); from() separately rejects any
     * positional count other than 2 or 4.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(2, 4, "series");

    private final SeriesKeywordArguments seriesKeywordArguments;
    /**
     * Positional arguments after the input: index 0 is the interval, and indexes 1 and 2 are the
     * range min and max when present.
     */
    private final List<ValueReference> arguments;

    // not used when building the output field metadata
    private final SeriesAutoIntervalCalculator autoIntervalCalculator;

    private SeriesFunction(FunctionArguments functionArguments,
                           SeriesAutoIntervalCalculator autoIntervalCalculator)
    {
        super("series", functionArguments);

        this.autoIntervalCalculator = autoIntervalCalculator;
        // Copied into an immutable list so that later changes to the caller's argument list cannot
        // alter this function.
        this.arguments = ImmutableList.copyOf(functionArguments.getPositionalArgumentsExceptFirst());
        this.seriesKeywordArguments = SeriesKeywordArguments.from(functionArguments.getKeywordArguments());
    }

    static SeriesFunction createSeriesFunction(FunctionArguments functionArguments,
            SeriesAutoIntervalCalculator autoIntervalCalculator) {
        return new SeriesFunction(functionArguments, autoIntervalCalculator);
    }

    /**
     * Range-style bucket keys are labels rather than values of the input's type, so they force a
     * STRING output; otherwise the bucket keys keep the input field's type.
     */
    private static EventFieldType calculateOutputFieldType(SeriesKeywordArguments seriesKeywordArguments,
                                                           EventFieldType eventFieldType)
    {
        if (seriesKeywordArguments.isRangeStyleBucketKeys()) {
            return EventFieldType.STRING;
        }
        return eventFieldType;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // The input type is looked up in the schema for the function's input reference; for
        // example, a datetime input without range-style keys yields a datetime output named after
        // the function.
        EventFieldType outputFieldType = calculateOutputFieldType(
                seriesKeywordArguments,
                querySchema.getFieldType(getInputValueReference()));

        return FieldMetadata.from(getFunctionName(), outputFieldType);
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        // The input's default label comes first, followed by each remaining positional argument in
        // friendly form, for example the label, then the interval, then min and max.
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        builder.add(inputValueReference.getDefaultLabel());
        builder.addAll(arguments.stream().map(ValueReference::toFriendlyString).collect(Collectors.toList()));
        return builder.build();
    }

    @Override
    public String getFullField()
    {
        // Uses only the first entry of the argument strings, which is the input label, so the
        // interval and range are left out; a series over a field labelled x gives series(x).
        return String.format("%s(%s)", getFunctionName(), getArgumentsAsStrings().get(0));
    }

    @Override
    public String toString() {
        // Calls the inherited getFullField rather than this class's override, which shows only the
        // input.
        return super.getFullField();
    }

    /**
     * Constructs a corresponding builder from the current object.
     */
    public SeriesFunctionBuilder toBuilder() {
        // Copies the input, the remaining positional arguments and the raw keyword map, so calling
        // build() on the result with no changes gives an equivalent function that has been
        // validated again.
        return SeriesFunctionBuilder.newBuilder().setValueReference(getInputValueReference())
                .addAllArguments(arguments)
                .addAllKeywordArguments(seriesKeywordArguments.getKeywordArguments());
    }

    /**
     * Constructs a {@link SeriesFunction} instance using the default {@link SeriesAutoIntervalCalculator}.
     */
    public static SeriesFunction from(FunctionArguments functionArguments) {
        // Same as the two-argument overload, but with the default auto-interval calculator.
        return from(functionArguments, SeriesAutoIntervalCalculator.defaultCalculator());
    }

    public static SeriesFunction from(FunctionArguments functionArguments,
                                      SeriesAutoIntervalCalculator autoIntervalCalculator) {
        // need to have exactly 2 or 4 positional arguments
        if (functionArguments.numPositionalArguments() != 2 && functionArguments.numPositionalArguments() != 4) {
            throw new ADQLInvalidArgumentException("Unexpected number of arguments for series function.");
        }
        return createSeriesFunction(functionArguments, autoIntervalCalculator);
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
        return visitor.visitSeriesFunction(this, context);
    }

    /**
     * Holds range information for series functions, which consists of a (min, max) range.  The (min, max)
     * range is used to define a custom range start and range end for bucket keys.
     */
    @Getter
    @EqualsAndHashCode
    public static class ExtendedBound {
        /**
         * Custom bucket-key range start.
         */
        private final long minBound;
        private final long maxBound;

        public ExtendedBound(long minBound, long maxBound)
        {
            this.minBound = minBound;
            this.maxBound = maxBound;
        }

        public long totalSpan()
        {
            // Throws ArithmeticException if max minus min overflows a long; for example, min 1000
            // and max 4600 give 3600.
            return LongMath.checkedSubtract(maxBound, minBound);
        }
    }

    public boolean hasOffset() {
        return seriesKeywordArguments.hasOffset();
    }

    public boolean isStrictEndpoints() {
        return seriesKeywordArguments.isStrictEndpoints();
    }

    public boolean isRangeStyleBucketKeys() {
        return seriesKeywordArguments.isRangeStyleBucketKeys();
    }
}
