/*
 * Visitor over four kinds of bucketing function, each method returning a T and receiving a Context
 * value chosen by the caller, so behavior is picked per function kind without type checks.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.RelevantFieldsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.SeriesFunction;
import com.appdynamics.analytics.framework.adql.parser.function.TermsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;

/**
 * Context carries per-call data through a visit; the empty-context subclasses fix it to a single
 * enum constant.
 */
public interface BucketingFunctionVisitor<T, Context> {

    T visitRelevantFieldsFunction(final RelevantFieldsFunction relevantFieldsFunction, final Context context);

    T visitRangeFunction(final RangeFunction rangeFunction, final Context context);

    T visitSeriesFunction(final SeriesFunction seriesFunction, final Context context);

    T visitTermsFunction(final TermsFunction termsFunction, final Context context);

}
