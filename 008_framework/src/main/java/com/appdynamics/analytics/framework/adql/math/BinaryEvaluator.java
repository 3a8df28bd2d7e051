package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.arithmetic.MathOperator;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Applies an operator to two evaluators. The result is empty when either side is; it is computed
 * in floating point when the output type is float or the operator forces it (division), and in
 * long arithmetic otherwise, which covers integers and datetimes.
 */
@AllArgsConstructor
public class BinaryEvaluator implements MathExpressionEvaluator
{
  private final MathExpressionEvaluator left;
  private final MathExpressionEvaluator right;
  private final MathOperator mathOperator;
  @Getter
  private final EventFieldType outputFieldType;

  @Override
  public Optional<Number> getValue(ValueSupplier valueSupplier)
  {
    final Optional<Number> leftValue = left.getValue(valueSupplier);
    final Optional<Number> rightValue = right.getValue(valueSupplier);
    if (!leftValue.isPresent() || !rightValue.isPresent()) {
      return Optional.empty();
    }
    if (mathOperator.shouldForceFloatOperation() || outputFieldType == EventFieldType.NUMBER_FLOAT) {
      return Optional.of(mathOperator.applyDouble(leftValue.get().doubleValue(), rightValue.get().doubleValue()));
    }
    return Optional.of(mathOperator.applyLong(leftValue.get().longValue(), rightValue.get().longValue()));
  }
}
