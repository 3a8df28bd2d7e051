/*
 * Returns its stored number whatever supplier it is given, so it reads no field. The value must
 * not be null, because Optional.of throws on null.
 */
package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.EventFieldType;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ConstantEvaluator implements MathExpressionEvaluator
{
  private final Number value;
  @Getter
  private final EventFieldType outputFieldType;

  @Override
  public Optional<Number> getValue(ValueSupplier valueSupplier)
  {
    return Optional.of(value);
  }
}
