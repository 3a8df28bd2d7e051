/*
 * Defines the ADQL range aggregation, which sorts a numeric or datetime input into buckets.
 * Instances are built either from parsed arguments, where every positional argument after the
 * first becomes a bucket, or from an input reference plus typed double or datetime buckets, which
 * are turned back into positional arguments so both paths produce the same argument list. Each
 * constructor stores a RangeBuckets and then rejects an empty bucket list. Visitors reach the
 * function through accept, and equality combines the superclass state with the buckets.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.ArgumentValidator;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunctionVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RangeFunction extends AggregationFunction {
  /**
   * The bounds are 2 and Integer.MAX_VALUE, which matches the at-least-two check in from and sets
   * no practical upper limit on the bucket count.
   */
  private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(2,
                                                                                    Integer.MAX_VALUE,
                                                                                    "range");
  private final RangeBuckets rangeBuckets;

  private RangeFunction(final FunctionArguments functionArguments, final RangeBuckets rangeBuckets) {
    super("range", functionArguments);
    this.rangeBuckets = rangeBuckets;
    // This runs after super, so an empty bucket list is rejected only once the superclass already
    // holds the arguments.
    validate(rangeBuckets.untypedBuckets());
  }

  private RangeFunction(final ValueReference valueReference, final RangeBuckets rangeBuckets) {
    // The argument list has to be built in a static helper because Java allows no statements
    // before the super call.
    super("range", argumentsFromValueReferenceAndBuckets(valueReference, rangeBuckets));
    this.rangeBuckets = rangeBuckets;
    validate(rangeBuckets.untypedBuckets());
  }

  public static RangeFunction from(final FunctionArguments functionArguments) {
    // Range needs the input plus at least one bucket. For example, range(x, b1, b2) has 3
    // positional arguments and produces 2 buckets.
    if (functionArguments.numPositionalArguments() < 2) {
      throw new ADQLInvalidArgumentException("Range function requires at least two arguments");
    }
    final List<ValueReference> bucketArguments = functionArguments.getPositionalArgumentsExceptFirst();
    return new RangeFunction(functionArguments, new ArgumentRangeBuckets(bucketArguments));
  }

  public static RangeFunction fromDoubleBuckets(final ValueReference valueReference,
                                                final List<DoubleRangeBucket> buckets) {
    return new RangeFunction(valueReference, new DoubleRangeBuckets(buckets));
  }

  public static RangeFunction fromDateTimeBuckets(final ValueReference valueReference,
                                                  final List<DateTimeRangeBucket> buckets) {
    return new RangeFunction(valueReference, new DateTimeRangeBuckets(buckets));
  }

  /**
   * The input reference goes first and the bucket arguments follow in bucket order, which is the
   * same layout the from path receives from the parser.
   */
  private static FunctionArguments argumentsFromValueReferenceAndBuckets(final ValueReference valueReference,
                                                                         final RangeBuckets buckets) {
    final List<ValueReference> positionalArguments = new ArrayList<>();
    positionalArguments.add(valueReference);
    positionalArguments.addAll(buckets.asInputArguments());
    return FunctionArguments.positionalOnly(positionalArguments);
  }

  public List<DoubleRangeBucket> getDoubleRangeBuckets() {
    return rangeBuckets.doubleRangeBuckets();
  }

  public List<DateTimeRangeBucket> getDateTimeRangeBuckets() {
    return rangeBuckets.dateTimeRangeBuckets();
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
  public <T, Context> T accept(final QueryFunctionVisitor<T, Context> visitor, final Context context) {
    return visitor.visitRangeFunction(this, context);
  }

  /**
   * This is a second guard behind from's count check. It is what rejects an empty list passed to
   * fromDoubleBuckets or fromDateTimeBuckets, and it throws ADQLParsingException rather than
   * ADQLInvalidArgumentException.
   */
  protected static void validate(final List<?> arguments) {
    if (arguments == null || arguments.size() < 1) {
      throw new ADQLParsingException("Unexpected number of arguments for range function.");
    }
  }

  @Override
  public ReadOnlyFieldMetadata getOutputFieldMetadata(final QuerySchema querySchema) {
    return FieldMetadata.from(getFunctionName(), EventFieldType.STRING);
  }

  public int numberOfBuckets() {
    return rangeBuckets.untypedBuckets().size();
  }

  @Override
  protected List<String> getArgumentsAsStrings() {
    final ImmutableList.Builder<String> builder = ImmutableList.builder();
    builder.add(super.inputValueReference.getDefaultLabel());
    builder.addAll(rangeBuckets.untypedBuckets()
                               .stream()
                               .map(RangeBucket::toArgumentString)
                               .collect(Collectors.toList()));
    return builder.build();
  }

  // Only the input field is shown; the bucket definitions are left out.
  @Override
  public String getFullField() {
    return String.format("%s(%s)", getFunctionName(), getArgumentsAsStrings().get(0));
  }

  @Override
  public String toString() {
    return super.getFullField();
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof RangeFunction)) return false;
    final RangeFunction other = (RangeFunction) o;
    if (!other.canEqual((Object) this)) return false;
    if (!super.equals(o)) return false;
    final Object this$rangeBuckets = this.getRangeBuckets();
    final Object other$rangeBuckets = other.getRangeBuckets();
    if (this$rangeBuckets == null ? other$rangeBuckets != null : !this$rangeBuckets.equals(other$rangeBuckets))
      return false;
    return true;
  }

  @Override
  protected boolean canEqual(final Object other) {
    return other instanceof RangeFunction;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    result = result * PRIME + super.hashCode();
    final Object $rangeBuckets = this.getRangeBuckets();
    result = result * PRIME + ($rangeBuckets == null ? 43 : $rangeBuckets.hashCode());
    return result;
  }

  protected RangeBuckets getRangeBuckets() {
    return this.rangeBuckets;
  }
}
