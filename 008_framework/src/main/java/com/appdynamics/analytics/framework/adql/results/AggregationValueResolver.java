/*
 * Converts a raw aggregation value into a result type, using the lookup path and value reference
 * as context.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

public interface AggregationValueResolver<T, R> {
  R resolve(T val, LookupPath lookupPath, ValueReference valueReference);
}
