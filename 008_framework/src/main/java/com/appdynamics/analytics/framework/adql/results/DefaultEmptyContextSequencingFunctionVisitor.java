/*
 * Sequencing visitor whose funnel-handler visit returns the subclass's defaultValue(), ignoring
 * the function and the context, so a subclass need only supply that value.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.FunnelHandlerFunction;

public abstract class DefaultEmptyContextSequencingFunctionVisitor<T> extends EmptyContextSequencingFunctionVisitor<T> {

    protected abstract T defaultValue();

    @Override
    public T visitFunnelHandlerFunction(final FunnelHandlerFunction funnelHandlerFunction,
                                        final EmptyContext emptyContext) {
        return defaultValue();
    }
}
