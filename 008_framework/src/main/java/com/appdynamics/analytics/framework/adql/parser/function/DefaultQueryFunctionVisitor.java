/*
 * Gives a visitor base in which each specific visit method falls back through a category method to
 * visitFunction, and visitFunction throws ADQLIllegalStateException naming the function.
 * Subclasses override only the levels they need. Bucketing functions pass through
 * visitBucketingFunction and then visitAggregationFunction. Metric functions pass through
 * visitMetricFunction and then visitAggregationFunction. Funnel passes through
 * visitSequencingFunction, and string, conversion and rounding functions pass through
 * visitTransformFunction. For example, visitConcatFunction calls visitTransformFunction, which
 * calls visitFunction and throws unless a subclass overrode one of them.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

public abstract class DefaultQueryFunctionVisitor<T, Context> implements QueryFunctionVisitor<T, Context> {
    /**
     * Uses double dispatch: the function's accept calls back the visit method for its concrete
     * type, so callers need not know that type.
     */
    public T visit(QueryFunction function, Context context) {
        return function.accept(this, context);
    }

    /**
     * Terminal fallback for any function that no override handled. Returning a value here instead
     * of throwing, as FilterCreationVisitor does, turns the whole chain into a default result.
     */
    public T visitFunction(QueryFunction function, Context context) {
        throw new ADQLIllegalStateException(String.format("Visitor does not have handling for function [%s]", function.getFunctionName()));
    }

    public T visitAggregationFunction(AggregationFunction function, Context context) {
        return visitFunction(function, context);
    }

    /**
     * Bucketing functions are treated as aggregations. Overriding visitAggregationFunction
     * therefore also covers relevant fields, range, series and terms, unless this method or their
     * own method is overridden.
     */
    public T visitBucketingFunction(AggregationFunction function, Context context) {
        return visitAggregationFunction(function, context);
    }

    @Override
    public T visitRelevantFieldsFunction(RelevantFieldsFunction relevantFieldsFunction, Context context) {
        return visitBucketingFunction(relevantFieldsFunction, context);
    }

    @Override
    public T visitRangeFunction(RangeFunction rangeFunction, Context context) {
        return visitBucketingFunction(rangeFunction, context);
    }

    @Override
    public T visitSeriesFunction(SeriesFunction seriesFunction, Context context) {
        return visitBucketingFunction(seriesFunction, context);
    }

    @Override
    public T visitTermsFunction(TermsFunction termsFunction, Context context) {
        return visitBucketingFunction(termsFunction, context);
    }

    /**
     * Metric functions, including the filtered wrapper and the total result count, share this
     * level before reaching visitAggregationFunction.
     */
    public T visitMetricFunction(AggregationFunction metricFunction, Context context) {
        return visitAggregationFunction(metricFunction, context);
    }

    @Override
    public T visitMaxFunction(MaxFunction maxFunction, Context context) {
        return visitMetricFunction(maxFunction, context);
    }

    @Override
    public T visitMinFunction(MinFunction minFunction, Context context) {
        return visitMetricFunction(minFunction, context);
    }

    @Override
    public T visitSumFunction(SumFunction sumFunction, Context context) {
        return visitMetricFunction(sumFunction, context);
    }

    @Override
    public T visitAverageFunction(AverageFunction averageFunction, Context context) {
        return visitMetricFunction(averageFunction, context);
    }

    @Override
    public T visitStdevFunction(StdevFunction stdevFunction, Context context) {
        return visitMetricFunction(stdevFunction, context);
    }

    @Override
    public T visitStatsFunction(StatsFunction statsFunction, Context context) {
        return visitMetricFunction(statsFunction, context);
    }

    @Override
    public T visitCountFunction(CountFunction countFunction, Context context) {
        return visitMetricFunction(countFunction, context);
    }

    @Override
    public T visitDistinctCountFunction(DistinctCountFunction distinctCountFunction, Context context) {
        return visitMetricFunction(distinctCountFunction, context);
    }

    @Override
    public T visitPercentileFunction(PercentileFunction percentileFunction, Context context) {
        return visitMetricFunction(percentileFunction, context);
    }

    @Override
    public T visitFilteredFunction(FilteredFunction filteredFunction, Context context) {
        // A filtered function is routed as a metric in its own right, not by the function it
        // wraps. A visitor that needs the inner function must override this method and read it
        // from the argument.
        return visitMetricFunction(filteredFunction, context);
    }

    @Override
    public T visitTotalResultCountFunction(TotalResultCountFunction totalResultCountFunction, Context context) {
        return visitMetricFunction(totalResultCountFunction, context);
    }

    /**
     * Only the funnel handler uses this level. It skips the aggregation level and reaches
     * visitFunction directly.
     */
    public T visitSequencingFunction(QueryFunction sequencingFunction, Context context) {
        return visitFunction(sequencingFunction, context);
    }

    @Override
    public T visitFunnelHandlerFunction(FunnelHandlerFunction funnelHandlerFunction, Context context) {
        return visitSequencingFunction(funnelHandlerFunction, context);
    }

    /**
     * Row-level transforms such as substring, concat, now and the type conversions skip the
     * aggregation level and fall straight through to visitFunction.
     */
    public T visitTransformFunction(QueryFunction transformFunction, Context context) {
        return visitFunction(transformFunction, context);
    }

    @Override
    public T visitSubstringFunction(SubstringFunction substringFunction, Context context) {
        return visitTransformFunction(substringFunction, context);
    }

    @Override
    public T visitIndexOfFunction(IndexOfFunction indexOfFunction, Context context) {
        return visitTransformFunction(indexOfFunction, context);
    }

    @Override
    public T visitLengthFunction(LengthFunction lengthFunction, Context context) {
        return visitTransformFunction(lengthFunction, context);
    }

    @Override
    public T visitTrimFunction(TrimFunction trimFunction, Context context) {
        return visitTransformFunction(trimFunction, context);
    }

    @Override
    public T visitConcatFunction(ConcatFunction concatFunction, Context context) {
        return visitTransformFunction(concatFunction, context);
    }

    @Override
    public T visitNowFunction(NowFunction nowFunction, Context context) {
        return visitTransformFunction(nowFunction, context);
    }

    @Override
    public T visitToDateFunction(ToDateFunction toDateFunction, Context context) {
        return visitTransformFunction(toDateFunction, context);
    }

    @Override
    public T visitToFloatFunction(ToFloatFunction toFloatFunction, Context context) {
        return visitTransformFunction(toFloatFunction, context);
    }

    @Override
    public T visitToIntFunction(ToIntFunction toIntFunction, Context context) {
        return visitTransformFunction(toIntFunction, context);
    }

    @Override
    public T visitToStringFunction(ToStringFunction toStringFunction, Context context) {
        return visitTransformFunction(toStringFunction, context);
    }

    @Override
    public T visitIfNullFunction(IfNullFunction ifNullFunction, Context context) {
        return visitTransformFunction(ifNullFunction, context);
    }

    @Override
    public T visitRoundFunction(RoundFunction roundFunction, Context context) {
        return visitTransformFunction(roundFunction, context);
    }
}
