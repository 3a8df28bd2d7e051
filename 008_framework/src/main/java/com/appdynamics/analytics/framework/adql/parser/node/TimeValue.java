/*
 * A time bound that is either absolute (an epoch millisecond value, or empty) or relative (a count
 * of weeks, days, hours or minutes before a current time). getMillis hands the count to its unit,
 * which turns it into epoch millis; relative units need a non-null current time to do this.
 * TimeValueUnit also maps the unit spellings used in queries, such as "d", "day" and "days", to
 * its constants without regard to case.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TimeValue implements Node {

  /**
   * Shared value with unit EMPTY; getMillis on it returns an empty Optional.
   */
  private static final TimeValue EMPTY_TIME_VALUE = new TimeValue(TimeValueUnit.EMPTY, 0L);

  private final TimeValueUnit unit;
  private final long value;

  /**
   * With 3 days and a currentTime of 300,000,000, the result is 300,000,000 - 259,200,000 =
   * 40,800,000. EPOCH returns the stored value and ignores currentTime, which may then be null.
   */
  public Optional<Long> getMillis(Long currentTime) {
    return unit.toEpoch(value, currentTime);
  }

  /**
   * Absolute units print the bare number, so EMPTY prints "0". Relative units append the unit
   * name, as in "3 days".
   */
  @Override
  public String toString() {
    if (unit.unitType.equals(UnitType.ABSOLUTE)) {
      return Long.toString(value);
    }
    return Long.toString(value) + " " + unit.toString();
  }

  public boolean isRelative() {
    return unit.unitType == UnitType.RELATIVE;
  }

  public static TimeValue empty() {
    return EMPTY_TIME_VALUE;
  }

  /**
   * Null and both long extremes count as no bound and return the shared empty value.
   */
  public static TimeValue absolute(Long epoch) {
    return isEffectivelyUnset(epoch) ?
           TimeValue.empty() :
           new TimeValue(TimeValueUnit.EPOCH, epoch);
  }

  private static boolean isEffectivelyUnset(Long epoch) {
    return epoch == null || epoch == Long.MAX_VALUE || epoch == Long.MIN_VALUE;
  }

  private enum UnitType {
    RELATIVE,
    ABSOLUTE
  }

  public enum TimeValueUnit {
    /**
     * EMPTY counts as absolute, so toEpoch accepts a null currentTime for it and toString prints
     * only the number.
     */
    EMPTY(UnitType.ABSOLUTE) {
      @Override
      protected Optional<Long> doToEpoch(long numberOfUnit, Long currentTime) {
        return Optional.empty();
      }

      @Override
      protected Set<String> stringValues() {
        return ImmutableSet.of();
      }
    },
    EPOCH(UnitType.ABSOLUTE) {
      @Override
      protected Optional<Long> doToEpoch(long numberOfUnit, Long currentTime) {
        return Optional.of(numberOfUnit);
      }

      @Override
      protected Set<String> stringValues() {
        return ImmutableSet.of();
      }
    },
    WEEKS(UnitType.RELATIVE) {
      @Override
      protected Optional<Long> doToEpoch(long numberOfUnit, Long currentTime) {
        // A week is taken as seven days, so 1 week subtracts 604,800,000 ms.
        return Optional.of(currentTime - 7 * TimeUnit.DAYS.toMillis(numberOfUnit));
      }

      @Override
      protected Set<String> stringValues() {
        return ImmutableSet.of("w", "week", "weeks");
      }

      @Override
      public String toString() {
        return "weeks";
      }
    },
    DAYS(UnitType.RELATIVE) {
      @Override
      protected Optional<Long> doToEpoch(long numberOfUnit, Long currentTime) {
        return Optional.of(currentTime - TimeUnit.DAYS.toMillis(numberOfUnit));
      }

      @Override
      protected Set<String> stringValues() {
        return ImmutableSet.of("d", "day", "days");
      }

      @Override
      public String toString() {
        return "days";
      }
    },
    HOURS(UnitType.RELATIVE) {
      @Override
      protected Optional<Long> doToEpoch(long numberOfUnit, Long currentTime) {
        return Optional.of(currentTime - TimeUnit.HOURS.toMillis(numberOfUnit));
      }

      @Override
      protected Set<String> stringValues() {
        return ImmutableSet.of("h", "hour", "hours");
      }

      @Override
      public String toString() {
        return "hours";
      }
    },
    MINUTES(UnitType.RELATIVE) {
      @Override
      protected Optional<Long> doToEpoch(long numberOfUnit, Long currentTime) {
        return Optional.of(currentTime - TimeUnit.MINUTES.toMillis(numberOfUnit));
      }

      @Override
      protected Set<String> stringValues() {
        return ImmutableSet.of("m", "minute", "minutes");
      }

      @Override
      public String toString() {
        return "minutes";
      }
    };

    /**
     * This static field is initialised after the enum constants, so values() is complete here.
     * ImmutableMap.Builder.build() fails on duplicate keys, so each spelling may belong to one
     * unit only.
     */
    private static final Map<String, TimeValueUnit> STRING_VALUES_MAP = stringValuesMap();
    private final UnitType unitType;

    protected abstract Optional<Long> doToEpoch(long numberOfUnit, Long currentTime);

    protected abstract Set<String> stringValues();

    /**
     * Input is lower-cased first, so "HOURS" finds HOURS. Null input or an unknown spelling gives
     * an empty Optional.
     */
    public static Optional<TimeValueUnit> getUnit(String unitString) {
      return Optional.ofNullable(STRING_VALUES_MAP.get(StringUtils.lowerCase(unitString)));
    }

    /**
     * Relative units would otherwise unbox a null currentTime in doToEpoch. This guard turns that
     * case into an ADQLIllegalStateException with a clear message.
     */
    private Optional<Long> toEpoch(long numberOfUnit, Long currentTime) {
      if (unitType == UnitType.RELATIVE && currentTime == null) {
        throw new ADQLIllegalStateException("Can not calculate relative time value without current time");
      }
      return doToEpoch(numberOfUnit, currentTime);
    }

    private static Map<String, TimeValueUnit> stringValuesMap() {
      ImmutableMap.Builder<String, TimeValueUnit> stringValuesMap = ImmutableMap.builder();
      for (TimeValueUnit timeValueUnit : values()) {
        for (String stringValue : timeValueUnit.stringValues()) {
          stringValuesMap.put(stringValue, timeValueUnit);
        }
      }
      return stringValuesMap.build();
    }

    TimeValueUnit(UnitType unitType) {
      this.unitType = unitType;
    }
  }

  /**
   * The annotation names the constructor parameters unit and value for bean tooling that maps
   * properties to constructor arguments.
   */
  @ConstructorProperties({"unit", "value"})
  public TimeValue(TimeValueUnit unit, long value) {
    this.unit = unit;
    this.value = value;
  }

  public TimeValueUnit getUnit() {
    return this.unit;
  }

  public long getValue() {
    return this.value;
  }
}
