package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.EventFieldType;

import java.util.Optional;

/**
 * A math expression ready to be computed; fields in it are read through the given ValueSupplier.
 */
public interface MathExpressionEvaluator
{
  /**
   * Empty when a value the expression needs is missing.
   */
  Optional<Number> getValue(ValueSupplier valueSupplier);

  EventFieldType getOutputFieldType();
}
