/*
 * Static factories that turn a field name into an aggregation function for a select list: each
 * wraps the name in a field reference and passes it to the matching function class's factory.
 * AggregationSelectClause.Builder calls these from its max, min, sum, stats, avg, count,
 * distinctCount and percentile methods, with or without an alias. The private constructor keeps
 * the class from being instantiated.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.AverageFunction;
import com.appdynamics.analytics.framework.adql.parser.function.CountFunction;
import com.appdynamics.analytics.framework.adql.parser.function.DistinctCountFunction;
import com.appdynamics.analytics.framework.adql.parser.function.MaxFunction;
import com.appdynamics.analytics.framework.adql.parser.function.MinFunction;
import com.appdynamics.analytics.framework.adql.parser.function.PercentileFunction;
import com.appdynamics.analytics.framework.adql.parser.function.StatsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.SumFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AggregationFunctions {
    private AggregationFunctions() {
    }

    public static AggregationFunction max(final String field) {
        return MaxFunction.from(NameOnlyFieldReference.from(field));
    }

    public static AggregationFunction min(final String field) {
        return MinFunction.from(NameOnlyFieldReference.from(field));
    }

    public static AggregationFunction sum(final String field) {
        return SumFunction.from(NameOnlyFieldReference.from(field));
    }

    public static AggregationFunction stats(final String field) {
        return StatsFunction.from(NameOnlyFieldReference.from(field));
    }

    public static AggregationFunction avg(final String field) {
        return AverageFunction.from(NameOnlyFieldReference.from(field));
    }

    public static AggregationFunction count(final String field) {
        return CountFunction.from(NameOnlyFieldReference.from(field));
    }

    public static AggregationFunction distinctCount(final String field) {
        return DistinctCountFunction.from(NameOnlyFieldReference.from(field));
    }

    /**
     * The percentile function receives positional arguments in a fixed order: the field reference
     * first, then one constant for each requested percentile, in list order. For field "resp" and
     * percentiles [50, 99.9] the arguments are resp, 50.0, 99.9. An empty list leaves only the
     * field.
     */
    public static AggregationFunction percentile(final String field, final List<? extends Number> percentiles) {
        final ImmutableList.Builder<ValueReference> argsBuilder = ImmutableList.builder();
        argsBuilder.add(NameOnlyFieldReference.from(field));

        // add additional args
        for (final Number percentile : percentiles) {
            // Each Number is widened to double, so an Integer 95 becomes 95.0; a null element
            // throws NullPointerException here.
            argsBuilder.add(ConstantReference.of(percentile.doubleValue()));
        }

        final FunctionArguments args = FunctionArguments.positionalOnly(argsBuilder.build());
        return PercentileFunction.from(args);
    }
}
