/*
 * Metric query functions dispatch themselves to a MetricFunctionVisitor with a caller-supplied
 * context.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.results.MetricFunctionVisitor;

public interface MetricFunction extends QueryFunction {
    <T, Context> T accept(MetricFunctionVisitor<T, Context> visitor, Context context);
}
