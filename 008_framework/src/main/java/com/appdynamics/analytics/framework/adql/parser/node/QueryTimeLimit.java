/*
 * Represents a query's time range as since, until and compare-with TimeValues, together with the
 * input context the range was parsed from. Instances are built either through the builder, whose
 * fields start as empty values, or through absolute() for fixed epoch bounds. Callers should check
 * hasStart or hasEnd before asking for a start or end time. Those getters resolve the TimeValue
 * against a supplied current time and throw when the value is empty. getTotalTimeMs combines both
 * bounds into a duration.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.google.common.math.LongMath;

import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QueryTimeLimit implements Node {

  @Getter
  private final QueryInputContext context;
  @Getter
  private final TimeValue sinceTimeValue;
  @Getter
  private final TimeValue untilTimeValue;
  @Getter
  private final TimeValue compareWithTimeValue;

  public static QueryTimeLimitBuilder newBuilder() {
    return new QueryTimeLimitBuilder();
  }

  private static QueryTimeLimit from(QueryInputContext context,
                                     TimeValue sinceTimeValue,
                                     TimeValue untilTimeValue,
                                     TimeValue compareWithTimeValue) {
    return new QueryTimeLimit(
        context,
        sinceTimeValue,
        untilTimeValue,
        compareWithTimeValue
    );
  }

  /**
   * A null, Long.MAX_VALUE or Long.MIN_VALUE bound becomes an empty TimeValue, so hasStart or
   * hasEnd reports it as missing. The context is empty, so asQueryString returns "".
   */
  public static QueryTimeLimit absolute(Long startTime, Long endTime) {
    return from(
        QueryInputContext.empty(),
        TimeValue.absolute(startTime),
        TimeValue.absolute(endTime),
        TimeValue.empty()
    );
  }

  /**
   * True for any unit other than EMPTY, whether relative or epoch.
   */
  public boolean hasStart() {
    return sinceTimeValue.getUnit() != TimeValue.TimeValueUnit.EMPTY;
  }

  /**
   * For relative units the amount is subtracted from currentTime. For example, 2 hours at a
   * currentTime of 10,000,000 gives 10,000,000 - 7,200,000 = 2,800,000. An empty since value
   * throws ADQLIllegalStateException.
   */
  public long getStartTime(long currentTime) {
    return getEpochTime(sinceTimeValue, currentTime, "start");
  }

  public boolean hasEnd() {
    return untilTimeValue.getUnit() != TimeValue.TimeValueUnit.EMPTY;
  }

  public long getEndTime(long currentTime) {
    return getEpochTime(untilTimeValue, currentTime, "end");
  }

  /**
   * Returns the raw input text of the clause, including its whitespace. For absolute() instances
   * this is the empty string.
   */
  public String asQueryString() {
    return context.getRawInputText();
  }

  /**
   * Returns end minus start, resolved against the same currentTime. For example, since 1 day and
   * until 1 hour give (T - 3,600,000) - (T - 86,400,000) = 82,800,000. The result is empty when
   * either bound is missing or when the subtraction overflows a long.
   */
  public Optional<Long> getTotalTimeMs(long currentTime) {
    if (hasStart() && hasEnd()) {
      try {
        return Optional.of(LongMath.checkedSubtract(getEndTime(currentTime), getStartTime(currentTime)));
      } catch (ArithmeticException exception) {
        log.debug("Query total time overflows long");
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  /**
   * Of the units shown, only EMPTY yields no millis, so this exception means the bound was never
   * set. errorContext fills "start" or "end" into the message.
   */
  private long getEpochTime(TimeValue timeValue, long currentTime, String errorContext) {
    Optional<Long> result = timeValue.getMillis(currentTime);
    if (result.isPresent()) {
      return result.get();
    }
    throw new ADQLIllegalStateException(String.format("Query does not have %s set", errorContext));
  }

  private QueryTimeLimit(QueryInputContext context,
                         TimeValue sinceTimeValue,
                         TimeValue untilTimeValue,
                         TimeValue compareWithTimeValue) {
    this.context = context;
    this.sinceTimeValue = sinceTimeValue;
    this.untilTimeValue = untilTimeValue;
    this.compareWithTimeValue = compareWithTimeValue;
  }

  /**
   * Every field starts as an empty value, so any bound left unset behaves as missing rather than
   * null.
   */
  public static class QueryTimeLimitBuilder {

    private QueryInputContext context = QueryInputContext.empty();
    private TimeValue sinceTimeValue = TimeValue.empty();
    private TimeValue untilTimeValue = TimeValue.empty();
    private TimeValue compareWithTimeValue = TimeValue.empty();

    private QueryTimeLimitBuilder() {
    }

    public QueryTimeLimitBuilder setContext(QueryInputContext context) {
      this.context = context;
      return this;
    }

    public QueryTimeLimitBuilder setSinceTimeValue(TimeValue sinceTimeValue) {
      this.sinceTimeValue = sinceTimeValue;
      return this;
    }

    public QueryTimeLimitBuilder setUntilTimeValue(TimeValue untilTimeValue) {
      this.untilTimeValue = untilTimeValue;
      return this;
    }

    public QueryTimeLimitBuilder setCompareWithTimeValue(TimeValue compareWithTimeValue) {
      this.compareWithTimeValue = compareWithTimeValue;
      return this;
    }

    public QueryTimeLimit build() {
      return QueryTimeLimit.from(context, sinceTimeValue, untilTimeValue, compareWithTimeValue);
    }
  }

}
