/*
 * Wraps a date-time given either as a string or as a long and writes it to a ResultWriter in that
 * same form, with no conversion between the two.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * Lombok equality in each subclass checks its own type and wrapped value, so a string value and a
 * long value are never equal.
 */
@EqualsAndHashCode
abstract class DateTimeValue {
    public static DateTimeValue from(String stringValue) {
        return new StringDateTimeValue(stringValue);
    }

    public static DateTimeValue from(Long longValue) {
        return new LongDateTimeValue(longValue);
    }

    public abstract void writeTo(ResultWriter writer);

    @EqualsAndHashCode
    @RequiredArgsConstructor
    private static class LongDateTimeValue extends DateTimeValue {
        private final Long longValue;

        @Override
        public void writeTo(final ResultWriter writer) {
            writer.writeValue(longValue);
        }
    }

    @EqualsAndHashCode
    @RequiredArgsConstructor
    private static class StringDateTimeValue extends DateTimeValue {
        private final String stringValue;

        @Override
        public void writeTo(final ResultWriter writer) {
            writer.writeValue(stringValue);
        }
    }
}
