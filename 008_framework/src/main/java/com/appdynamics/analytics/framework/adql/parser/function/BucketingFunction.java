/*
 * Bucketing query functions dispatch themselves to a BucketingFunctionVisitor, passing along a
 * caller-supplied context.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.results.BucketingFunctionVisitor;

public interface BucketingFunction extends QueryFunction {
    <T, Context> T accept(BucketingFunctionVisitor<T, Context> visitor, Context context);
}
