/*
 * Resolves a series function's positional arguments, checked against the input field's type, into
 * a numeric bucket interval, an optional textual interval and optional extended bounds, all fixed
 * at construction. The constructor passes the arguments to parsedArguments. That method first
 * reads bounds from arguments 1 and 2 when exactly three are given, then reads the interval from
 * argument 0. For "auto", the interval is computed from the bounds' span by the auto-interval
 * calculator. Offset and strict-endpoint queries are delegated to the series function's keyword
 * arguments.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.TimeIntervalHelper;
import com.appdynamics.analytics.framework.adql.parser.function.SeriesFunction.ExtendedBound;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import java.util.List;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

@Getter
@EqualsAndHashCode
public class TypedSeriesFunction {
  private final SeriesFunction seriesFunction;
  private final long longInterval;
  private final String stringInterval;
  /**
   * Null when no extended bounds were given; getMinExtendedBoundLong and getMaxExtendedBoundLong
   * dereference it, so callers check hasExtendedBounds first.
   */
  @Nullable private final SeriesFunction.ExtendedBound longBound;

  public TypedSeriesFunction(SeriesFunction seriesFunction,
                             ReadOnlyFieldMetadata inputFieldMetadata) {
    this.seriesFunction = seriesFunction;
    final ParsedSeriesArguments parsedArguments = parsedArguments(inputFieldMetadata,
        seriesFunction.getArguments(), seriesFunction.getAutoIntervalCalculator());
    longInterval = parsedArguments.longInterval;
    stringInterval = parsedArguments.stringInterval;
    longBound = parsedArguments.longBound;
  }

  private static ParsedSeriesArguments parsedArguments(ReadOnlyFieldMetadata fieldMetadata,
                                                       List<ValueReference> arguments,
                                                       SeriesAutoIntervalCalculator autoIntervalCalculator) {

    final EventFieldType eventFieldType = fieldMetadata.getFieldType();
    final ExtendedBound longLimits;
    // Bounds exist only with exactly three arguments, and any other count leaves them null. The
    // interval is still read from argument 0 afterwards, so an empty list fails at get(0).
    if (arguments.size() == 3) {
      final ConstantReference min = FunctionArgumentUtil.extractConstantReference(arguments.get(1));
      final ConstantReference max = FunctionArgumentUtil.extractConstantReference(arguments.get(2));
      // Integer bounds are accepted for any field type, but string bounds only for DATETIME
      // fields, where they become epoch milliseconds. A mixed pair, such as an integer min with a
      // string max, falls through to the error.
      if (min.isIntType() && max.isIntType()) {
        longLimits = new ExtendedBound(min.numericValue().longValue(),
            max.numericValue().longValue());
      } else if (eventFieldType == EventFieldType.DATETIME
          && min.isString() && max.isString()) {
        longLimits = parseToMillis(ImmutablePair.of(min.asString(), max.asString()));
      } else {
        throw new ADQLParsingException("Expected time interval or datetime string type argument to series function " +
            "extended bounds.");
      }

      // Bounds must strictly increase, so min 10 with max 10 is rejected here just as a reversed
      // pair is.
      if (longLimits.getMaxBound() <= longLimits.getMinBound()) {
        throw new ADQLParsingException("Max extended bound is <= min extended bound");
      }
    } else {
      longLimits = null;
    }
    final long longInterval;
    final String stringInterval;
    final ConstantReference firstPositionalArgument = FunctionArgumentUtil
        .extractConstantReference(arguments.get(0));
    // An integer interval is used as given and gets no textual form, which makes hasStringInterval
    // false.
    if (firstPositionalArgument.isIntType()) {
      stringInterval = null;
      longInterval = firstPositionalArgument.numericValue().longValue();
    } else if (isAutoInterval(arguments)) {
      if (longLimits == null) {
        throw new ADQLParsingException("Can not use auto interval without extended bounds");
      }
      longInterval = eventFieldType == EventFieldType.DATETIME ?
          autoIntervalCalculator.calculateIntervalMillisForDateTime(
              longLimits.totalSpan()
          ) : autoIntervalCalculator.calculateIntervalForNumeric(
          longLimits.totalSpan());
      // The marker "auto" is stored so hasStringInterval can tell it apart from a textual interval
      // the user wrote.
      stringInterval = "auto";
    } else if (eventFieldType == EventFieldType.DATETIME && firstPositionalArgument.isString()) {
      stringInterval = firstPositionalArgument.asString();
      longInterval = TimeIntervalHelper.parseTimeInterval(stringInterval);
    } else {
      throw new ADQLParsingException("Expected string or integer type argument to function.");
    }

    return new ParsedSeriesArguments(longInterval, stringInterval, longLimits);
  }

  public boolean hasExtendedBounds() {
    return longBound != null;
  }

  /**
   * True only for a user-written textual interval, not for an integer interval (null) or for
   * "auto".
   */
  public boolean hasStringInterval() {
    return stringInterval != null && !stringInterval.equals("auto");
  }

  public String getStringInterval() {
    return stringInterval;
  }

  public long getMinExtendedBoundLong() {
    return longBound.getMinBound();
  }

  public long getMaxExtendedBoundLong() {
    return longBound.getMaxBound();
  }

  /**
   * The offset is computed by the series function's keyword arguments, which receive this object.
   */
  public long getLongOffset() {
    return seriesFunction.getSeriesKeywordArguments().getLongOffset(this);
  }

  public boolean isStrictEndpoints() {
    return seriesFunction.getSeriesKeywordArguments().isStrictEndpoints();
  }

  /**
   * Holder that lets the static parser return all three resolved values for the constructor's
   * final fields.
   */
  @AllArgsConstructor
  @Getter
  private static class ParsedSeriesArguments {
    private final long longInterval;
    private final String stringInterval;
    @Nullable private final SeriesFunction.ExtendedBound longBound;
  }

  /**
   * An IllegalArgumentException from dateToMillis is rethrown as ADQLParsingException, keeping its
   * message and cause.
   */
  private static ExtendedBound parseToMillis(final Pair<String, String> limits) {
    try {
      return new SeriesFunction.ExtendedBound(
          FunctionArgumentUtil.dateToMillis(limits.getLeft()),
          FunctionArgumentUtil.dateToMillis(limits.getRight())
      );
    } catch (IllegalArgumentException e) {
      throw new ADQLParsingException(String.format("Failed to parse datetime: %s", e.getMessage()), e);
    }
  }

  /**
   * Matches "auto" without regard to case, so "AUTO" also selects auto interval, which is then
   * stored in lower case.
   */
  private static boolean isAutoInterval(List<ValueReference> arguments) {
    final ConstantReference constantReference = FunctionArgumentUtil.extractConstantReference(
        arguments.get(0)
    );
    return constantReference.isString() && "auto".equalsIgnoreCase(constantReference.asString());
  }
}
