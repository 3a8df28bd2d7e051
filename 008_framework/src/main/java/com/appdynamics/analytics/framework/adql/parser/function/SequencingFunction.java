/*
 * Sequencing query functions dispatch themselves to a SequencingFunctionVisitor, passing along a
 * caller-supplied context.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.results.SequencingFunctionVisitor;

public interface SequencingFunction extends QueryFunction {
    <T, Context> T accept(SequencingFunctionVisitor<T, Context> visitor, Context context);
}
