/*
 * Fixes the sequencing visitor's context to a one-constant enum, so callers use visit(function)
 * and never build a context.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.SequencingFunction;

public abstract class EmptyContextSequencingFunctionVisitor<T>
        implements SequencingFunctionVisitor<T, EmptyContextSequencingFunctionVisitor.EmptyContext> {

    public T visit(final SequencingFunction sequencingFunction) {
        // Double dispatch: the function calls back the visit method that matches its own kind.
        return sequencingFunction.accept(this, EmptyContext.INSTANCE);
    }

    public enum EmptyContext {
        INSTANCE
    }
}
