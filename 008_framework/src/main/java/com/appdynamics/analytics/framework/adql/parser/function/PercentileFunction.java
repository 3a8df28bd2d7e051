/*
 * Represents percentile(field, p1, p2, ...) as an aggregation. The static from factory turns each
 * argument after the first into a double and requires it to be a numeric constant from 0 to 100
 * inclusive. The first argument is the aggregated field, whose permitted types come from
 * allowedInputTypes. Output is a single value of the field's type for one percentile and an ARRAY
 * for several, and equals and hashCode add the percentile list to the superclass's comparison.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import com.google.common.math.DoubleMath;
import com.google.common.primitives.Doubles;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class PercentileFunction extends AggregationFunction {
  /**
   * A lower bound of 2 requires the field plus at least one percentile, and Integer.MAX_VALUE
   * leaves the upper end open.
   */
  private static final ArgumentValidator ARGUMENT_VALIDATOR =
      new ArgumentValidator(2, Integer.MAX_VALUE, "percentile");

  /**
   * Kept in argument order; for example, percentile(x, 50, 99.9) stores [50.0, 99.9].
   */
  private final List<Double> percentiles;

  private PercentileFunction(FunctionArguments functionArguments, List<Double> percentiles) {
    super("percentile", functionArguments);
    this.percentiles = ImmutableList.copyOf(percentiles);
  }

  public static PercentileFunction from(FunctionArguments functionArguments) {
    ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

    ImmutableList.Builder<Double> builder = ImmutableList.builder();
    // The first positional argument is the field, so only the remaining arguments are percentile
    // values.
    for (ValueReference argument : functionArguments.getPositionalArgumentsExceptFirst()) {
      builder.add(validateAndExtractPercentile(argument));
    }
    ImmutableList<Double> percentiles = builder.build();
    return new PercentileFunction(functionArguments, percentiles);
  }

  private static double validateAndExtractPercentile(ValueReference argument) {
    // Each percentile must be given as a constant, and its numeric check and range check follow.
    ConstantReference constantReference =
        FunctionArgumentUtil.extractConstantReference(argument);

    if (!constantReference.isNumeric()) {
      throw new ADQLInvalidArgumentException(
          String.format(
              "Expected numeric type argument to percentile function, got [%s]",
              constantReference));
    }

    double percentile = constantReference.numericValue().doubleValue();
    // Both ends are inclusive, so 0 and 100 pass while 100.5 throws.
    if (percentile < 0 || percentile > 100) {
      throw new ADQLInvalidArgumentException("Percentile arguments must be between 0 and 100.");
    }
    return percentile;
  }

  @Override
  public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
    final EventFieldType outputType;
    // Two or more percentiles produce an array. Exactly one keeps the field's own type, so a
    // DATETIME field gives a DATETIME result.
    if (percentiles.size() > 1) {
      outputType = EventFieldType.ARRAY;
    } else {
      outputType = querySchema.getFieldType(getInputValueReference());
    }

    return FieldMetadata.from(getFunctionName(), outputType);
  }

  public EventFieldType getInputFieldType(QuerySchema querySchema) {
    return querySchema.getFieldType(getInputValueReference());
  }

  @Override
  protected Set<EventFieldType> allowedInputTypes() {
    return EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES;
  }

  @Override
  protected ArgumentValidator argumentValidator() {
    return ARGUMENT_VALIDATOR;
  }

  @Override
  protected List<String> getArgumentsAsStrings() {
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    builder.add(inputValueReference.getDefaultLabel());
    for (Double percentile : percentiles) {
      // For example, an input of [99.0, 99.9] produces the labels 99 and 99.9.
      if (DoubleMath.isMathematicalInteger(percentile)) {
        // Add as a long. Ugly but ensures that the default label is 95 instead of 95.0
        builder.add(Long.toString(percentile.longValue()));
      } else {
        // The double is not an integer. Leave as a double.
        builder.add(percentile.toString());
      }
    }
    return builder.build();
  }

  public double[] getPercentiles() {
    // Returns a new primitive array on each call, so changes a caller makes to it do not reach the
    // stored list.
    return Doubles.toArray(percentiles);
  }

  @Override
  public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
    return visitor.visitPercentileFunction(this, context);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof PercentileFunction)) {
      return false;
    }
    PercentileFunction other = (PercentileFunction) o;
    if (!other.canEqual(this)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    // Percentiles are compared element by element in order, so [50, 95] and [95, 50] are not
    // equal.
    return Arrays.equals(getPercentiles(), other.getPercentiles());
  }

  @Override
  protected boolean canEqual(Object other) {
    // Lets a subclass that overrides canEqual refuse equality with a plain PercentileFunction,
    // which keeps equals symmetric.
    return other instanceof PercentileFunction;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Combines the superclass hash with the percentile array using the multiplier 59, covering the
    // same fields that equals compares.
    result = result * 59 + super.hashCode();
    result = result * 59 + Arrays.hashCode(getPercentiles());
    return result;
  }
}
