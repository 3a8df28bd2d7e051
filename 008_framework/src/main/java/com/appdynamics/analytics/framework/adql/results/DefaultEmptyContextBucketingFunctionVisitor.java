/*
 * Base bucketing visitor that answers each of the four function kinds with defaultValue(),
 * ignoring both the function and the context. Subclasses implement defaultValue and override only
 * the visit methods whose kinds need a different result.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.RelevantFieldsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.SeriesFunction;
import com.appdynamics.analytics.framework.adql.parser.function.TermsFunction;
import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;

public abstract class DefaultEmptyContextBucketingFunctionVisitor<T> extends EmptyContextBucketingFunctionVisitor<T> {

    /**
     * Called anew on every visit, and whatever it returns, null included, becomes the result for
     * each kind left unoverridden.
     */
    protected abstract T defaultValue();

    @Override
    public T visitRelevantFieldsFunction(final RelevantFieldsFunction relevantFieldsFunction,
                                         final EmptyContext emptyContext) {
        // The function argument is never read, so every relevant-fields function gives the same
        // result here.
        return defaultValue();
    }

    @Override
    public T visitRangeFunction(final RangeFunction rangeFunction,
                                final EmptyContext emptyContext) {
        return defaultValue();
    }

    @Override
    public T visitSeriesFunction(final SeriesFunction seriesFunction,
                                 final EmptyContext emptyContext) {
        return defaultValue();
    }

    @Override
    public T visitTermsFunction(final TermsFunction termsFunction,
                                final EmptyContext emptyContext) {
        return defaultValue();
    }

}
