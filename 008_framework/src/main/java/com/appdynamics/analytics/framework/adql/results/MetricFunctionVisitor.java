/*
 * Visitor contract over eleven kinds of metric function, with methods overloaded under the single
 * name accept by parameter type rather than named per kind; each returns a T and receives a
 * Context supplied by the caller.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.AverageFunction;
import com.appdynamics.analytics.framework.adql.parser.function.CountFunction;
import com.appdynamics.analytics.framework.adql.parser.function.DistinctCountFunction;
import com.appdynamics.analytics.framework.adql.parser.function.FilteredFunction;
import com.appdynamics.analytics.framework.adql.parser.function.MaxFunction;
import com.appdynamics.analytics.framework.adql.parser.function.MinFunction;
import com.appdynamics.analytics.framework.adql.parser.function.PercentileFunction;
import com.appdynamics.analytics.framework.adql.parser.function.StatsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.StdevFunction;
import com.appdynamics.analytics.framework.adql.parser.function.SumFunction;
import com.appdynamics.analytics.framework.adql.parser.function.TotalResultCountFunction;

public interface MetricFunctionVisitor<T, Context> {

    /**
     * Java picks among these overloads at compile time from the argument's static type, so a
     * caller must hold the concrete function type; a reference of a general function type would
     * not select one of them.
     */
    T accept(MaxFunction maxFunction, Context context);

    T accept(MinFunction minFunction, Context context);

    T accept(SumFunction sumFunction, Context context);

    T accept(AverageFunction averageFunction, Context context);

    T accept(StdevFunction stdevFunction, Context context);

    T accept(StatsFunction statsFunction, Context context);

    T accept(CountFunction countFunction, Context context);

    T accept(DistinctCountFunction distinctCount, Context context);

    T accept(PercentileFunction percentileFunction, Context context);

    T accept(FilteredFunction filteredFunction, Context context);

    T accept(TotalResultCountFunction totalResultCountFunction, Context context);

    /**
     * Single-constant enum for visitors that need no per-call data; passing INSTANCE fills the
     * Context parameter.
     */
    enum EmptyContext {
        INSTANCE
    }
}
