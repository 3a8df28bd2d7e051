/*
 * Assembles a SeriesFunction step by step from an input reference, the remaining positional
 * arguments, an interval given as either a string or a long, optional min/max limits and keyword
 * arguments. build() lays these out in a copy of the positional list, with the interval at index 0
 * and the limits at indexes 1 and 2. It then puts the input in front and passes everything to
 * SeriesFunction.from, so the 2-or-4 argument rule is applied to the result.
 * SeriesFunction.toBuilder() fills this builder from an existing function so that callers can
 * change the interval or limits.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A builder for constructing {@link SeriesFunction} objects piecemeal.
 */
public class SeriesFunctionBuilder
{
    private ValueReference valueReference;
    /**
     * Positional arguments excluding the input, in the layout interval, min, max; interval and
     * limit setters only take effect inside build().
     */
    private List<ValueReference> arguments;

    /**
     * Boxed so that null can mean unset; build() uses it only when stringInterval is null.
     */
    private Long longInterval;
    private String stringInterval;
    private SeriesFunction.ExtendedBound limits;
    private Map<String, ConstantReference> keywordArguments;

    private SeriesFunctionBuilder()
    {
        this.keywordArguments = new HashMap<>();
        this.arguments = new ArrayList<>();
    }

    public static SeriesFunctionBuilder newBuilder()
    {
        return new SeriesFunctionBuilder();
    }

    public SeriesFunctionBuilder setValueReference(ValueReference valueReference) {
        this.valueReference = valueReference;
        return this;
    }

    public SeriesFunctionBuilder addAllArguments(List<ValueReference> arguments) {
        this.arguments.addAll(arguments);
        return this;
    }

    public SeriesFunctionBuilder setLongInterval(long longInterval) {
        this.longInterval = longInterval;
        return this;
    }

    public SeriesFunctionBuilder setStringInterval(String stringInterval) {
        this.stringInterval = stringInterval;
        return this;
    }

    public SeriesFunctionBuilder setLongLimits(SeriesFunction.ExtendedBound limits) {
        this.limits = limits;
        return this;
    }

    public SeriesFunctionBuilder clearExtendedBounds()
    {
        limits = null;
        if (!arguments.isEmpty()) {
            // keep the interval, but clear all arguments corresponding to the range
            arguments = arguments.subList(0, 1);
        }
        return this;
    }

    public SeriesFunctionBuilder addAllKeywordArguments(Map<String, ConstantReference> keywordArguments) {
        this.keywordArguments.putAll(keywordArguments);
        return this;
    }

    /**
     * Builds a {@link SeriesFunction} object by constructing a {@link FunctionArguments}
     * object from the internal {@link SeriesFunctionBuilder} state.
     */
    public SeriesFunction build() {
        // Works on a copy so that build() leaves the builder's own list unchanged and can be
        // called again.
        List<ValueReference> arguments = new ArrayList<>(this.arguments);
        // A string interval overrides a long one when both are set.
        if (stringInterval != null)
        {
            addOrSet(arguments, ConstantReference.of(stringInterval), 0);
        }
        else if (longInterval != null)
        {
            addOrSet(arguments, ConstantReference.of(longInterval), 0);
        }

        // Limits need an interval at index 0 first; if there is no interval, addOrSet at position
        // 1 on an empty list throws.
        if (limits != null)
        {
            addOrSet(arguments, ConstantReference.of(limits.getMinBound()), 1);
            addOrSet(arguments, ConstantReference.of(limits.getMaxBound()), 2);
        }

        // The input value reference is always placed first, ahead of interval, min and max.
        ImmutableList<ValueReference> positionalArguments =
                ImmutableList.<ValueReference>builder().add(valueReference).addAll(arguments).build();

        // call SeriesFunction.from() so that we re-use the parsing logic
        return SeriesFunction.from(new FunctionArguments(positionalArguments, keywordArguments));
    }

    /**
     * Appends when the list is exactly as long as the position, and replaces when it is longer; a
     * position past the end throws, so no gaps can form. For example, size 1 with position 2
     * throws.
     */
    private static void addOrSet(List<ValueReference> arguments, ValueReference value, int position) {
        if (arguments.size() == position)
        {
            arguments.add(value);
        }
        else if (arguments.size() > position)
        {
            arguments.set(position, value);
        }
        else
        {
            throw new ADQLIllegalStateException("Error constructing series function");
        }
    }
}
