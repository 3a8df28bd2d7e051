/*
 * Picks a bucket width for series queries by dividing a query's total span into about a fixed
 * number of bins. Numeric spans get that quotient directly. Datetime spans in milliseconds have
 * the quotient matched to the smallest table key not below it, and that key's interval, such as 30
 * seconds or 1 hour, is used.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.google.common.collect.ImmutableSortedMap;

import java.beans.ConstructorProperties;
import java.util.NavigableMap;
import java.util.concurrent.TimeUnit;

public class SeriesAutoIntervalCalculator {

    private static final long DEFAULT_NUMBER_OF_BINS = 100L;
    /**
     * Keys are upper bounds on the scaled span and values are the interval chosen for spans up to
     * that bound; the Long.MAX_VALUE key means the default table always has an entry.
     */
    private static final NavigableMap<Long, Long> DATETIME_ROUNDING_LOOKUP = ImmutableSortedMap.<Long, Long>naturalOrder()
        .put(500L, TimeUnit.MILLISECONDS.toMillis(100L))
        .put(TimeUnit.SECONDS.toMillis(5L), TimeUnit.SECONDS.toMillis(1L))
        .put(7500L, TimeUnit.SECONDS.toMillis(5L))
        .put(TimeUnit.SECONDS.toMillis(15L), TimeUnit.SECONDS.toMillis(10L))
        .put(TimeUnit.SECONDS.toMillis(45L), TimeUnit.SECONDS.toMillis(30L))
        .put(TimeUnit.MINUTES.toMillis(3L), TimeUnit.MINUTES.toMillis(1L))
        .put(TimeUnit.MINUTES.toMillis(9L), TimeUnit.MINUTES.toMillis(5L))
        .put(TimeUnit.MINUTES.toMillis(20L), TimeUnit.MINUTES.toMillis(10L))
        .put(TimeUnit.MINUTES.toMillis(45L), TimeUnit.MINUTES.toMillis(30L))
        .put(TimeUnit.HOURS.toMillis(2L), TimeUnit.HOURS.toMillis(1L))
        .put(TimeUnit.HOURS.toMillis(6L), TimeUnit.HOURS.toMillis(3L))
        .put(TimeUnit.HOURS.toMillis(24L), TimeUnit.HOURS.toMillis(12L))
        .put(TimeUnit.DAYS.toMillis(7L), TimeUnit.DAYS.toMillis(1L))
        .put(TimeUnit.DAYS.toMillis(21L), TimeUnit.DAYS.toMillis(7L))
        .put(TimeUnit.DAYS.toMillis(365L * 2), TimeUnit.DAYS.toMillis(30L))
        .put(Long.MAX_VALUE, TimeUnit.DAYS.toMillis(365L))
        .build();

    private static final SeriesAutoIntervalCalculator DEFAULT_INSTANCE =
            new SeriesAutoIntervalCalculator(DATETIME_ROUNDING_LOOKUP, DEFAULT_NUMBER_OF_BINS);

    private final NavigableMap<Long, Long> datetimeIntervalLookup;
    private final long defaultNumberOfBins;

    public static SeriesAutoIntervalCalculator defaultCalculator() {
        return DEFAULT_INSTANCE;
    }

    public long calculateIntervalMillisForDateTime(final long totalQuerySpanMillis) {
        // Example: a one-hour span of 3,600,000 ms scales to 36,000 ms, whose ceiling key is
        // 45,000, giving a 30,000 ms interval. A custom table with no key at or above the scaled
        // span makes ceilingEntry return null and this line throw.
        return datetimeIntervalLookup.ceilingEntry(scaleSpan(totalQuerySpanMillis)).getValue();
    }

    public long calculateIntervalForNumeric(final long totalQuerySpan) {
        return scaleSpan(totalQuerySpan);
    }

    private long scaleSpan(final long totalQuerySpan) {
        // Spans up to the bin count, including zero and negatives, give 1 so an interval is never
        // zero; larger spans use integer division, so 1,050 with 100 bins gives 10.
        if (totalQuerySpan <= defaultNumberOfBins) {
            return 1;
        } else {
            return totalQuerySpan / defaultNumberOfBins;
        }
    }

    @ConstructorProperties({"datetimeIntervalLookup", "defaultNumberOfBins"})
    public SeriesAutoIntervalCalculator(final NavigableMap<Long, Long> datetimeIntervalLookup, final long defaultNumberOfBins) {
        this.datetimeIntervalLookup = datetimeIntervalLookup;
        this.defaultNumberOfBins = defaultNumberOfBins;
    }
}
