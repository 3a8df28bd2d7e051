/*
 * Fixes the bucketing visitor's context to a one-constant enum, so callers use visit(function) and
 * never build a context.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.parser.function.BucketingFunction;

public abstract class EmptyContextBucketingFunctionVisitor<T>
        implements BucketingFunctionVisitor<T, EmptyContextBucketingFunctionVisitor.EmptyContext> {

    public T visit(final BucketingFunction bucketingFunction) {
        // Double dispatch: the function calls back the visit method that matches its own kind.
        return bucketingFunction.accept(this, EmptyContext.INSTANCE);
    }

    public enum EmptyContext {
        INSTANCE
    }
}
