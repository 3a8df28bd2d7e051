/*
 * Visitor over parsed ADQL query functions: a function's accept method calls back the one visit
 * method for its own class, handing over the caller's context unchanged and returning whatever the
 * visitor produces as T. Adding a function type means adding a method here, which every
 * implementing visitor must then supply.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;

/**
 * T is the result a visitor produces per function and Context is any state the caller threads
 * through a walk; the interface fixes neither.
 */
public interface QueryFunctionVisitor <T, Context> {

    /**
     * Reached from RelevantFieldsFunction.accept; by then the function already carries its parsed
     * background filter and size values.
     */
    T visitRelevantFieldsFunction(RelevantFieldsFunction function, Context context);

    T visitRangeFunction(RangeFunction function, Context context);

    T visitSeriesFunction(SeriesFunction function, Context context);

    T visitTermsFunction(TermsFunction function, Context context);

    T visitMaxFunction(MaxFunction function, Context context);

    T visitMinFunction(MinFunction function, Context context);

    T visitSumFunction(SumFunction function, Context context);

    T visitAverageFunction(AverageFunction function, Context context);

    T visitStdevFunction(StdevFunction function, Context context);

    T visitStatsFunction(StatsFunction function, Context context);

    T visitCountFunction(CountFunction function, Context context);

    T visitDistinctCountFunction(DistinctCountFunction function, Context context);

    T visitPercentileFunction(PercentileFunction function, Context context);

    T visitFilteredFunction(FilteredFunction function, Context context);

    T visitTotalResultCountFunction(TotalResultCountFunction function, Context context);

    T visitFunnelHandlerFunction(FunnelHandlerFunction function, Context context);

    T visitSubstringFunction(SubstringFunction function, Context context);

    T visitIndexOfFunction(IndexOfFunction function, Context context);

    T visitLengthFunction(LengthFunction function, Context context);

    T visitTrimFunction(TrimFunction function, Context context);

    T visitConcatFunction(ConcatFunction function, Context context);

    T visitNowFunction(NowFunction function, Context context);

    T visitToDateFunction(ToDateFunction function, Context context);

    T visitToFloatFunction(ToFloatFunction function, Context context);

    T visitToIntFunction(ToIntFunction function, Context context);

    T visitToStringFunction(ToStringFunction function, Context context);

    T visitIfNullFunction(IfNullFunction function, Context context);

    /**
     * Reached from RoundFunction.accept; by then the decimal-places argument is known to be a
     * non-negative integer literal.
     */
    T visitRoundFunction(RoundFunction function, Context context);
}
