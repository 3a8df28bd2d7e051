/*
 * Parses result strings into longs, doubles and UTC datetimes, and prints datetimes in ISO form in
 * UTC. Numeric parsing goes through a small NumberParser strategy, so parseStringToNumber can wrap
 * any NumberFormatException in an ADQLResultParsingException that names the target type's label.
 * parseDateString first reads the text as epoch milliseconds through parseLong, and uses the ISO
 * parser only when that fails.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class StringParser {

    /**
     * Requires a date and accepts an optional time part; withZoneUTC gives parsed results the UTC
     * zone.
     */
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateOptionalTimeParser().withZoneUTC();
    /**
     * Prints the full ISO date and time, with milliseconds and offset, in UTC.
     */
    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime().withZoneUTC();

    private StringParser() {
    }

    private static final NumberParser<Long> LONG_PARSER = new LongParser();
    private static final NumberParser<Double> DOUBLE_PARSER = new DoubleParser();

    static Long parseLong(String value) {
        return parseStringToNumber(value, LONG_PARSER);
    }

    static Double parseDouble(String value) {
        return parseStringToNumber(value, DOUBLE_PARSER);
    }

    public static DateTime parseDateString(String stringValue) {
        try {
            // Numeric text, including decimals that LongParser truncates, is taken as milliseconds
            // since the epoch in UTC, so "1500.9" becomes 1500 ms.
            long millis = parseLong(stringValue);
            return new DateTime(millis, DateTimeZone.UTC);
        } catch (ADQLResultParsingException numberParseException) {
            try {
                // Reached only after the numeric parse failed; Joda signals malformed text with
                // IllegalArgumentException, which is rewrapped with the original text.
                return PARSER.parseDateTime(stringValue);
            } catch (IllegalArgumentException exception) {
                throw new ADQLResultParsingException(
                        String.format("Could not parse datetime [%s]", stringValue),
                        exception);
            }
        }
    }

    static String printDateString(DateTime dateTime) {
        return PRINTER.print(dateTime);
    }

    private static <T extends Number> T parseStringToNumber(String stringValue, NumberParser<T> parseFunction) {
        try {
            // Only NumberFormatException is translated; other exceptions propagate unchanged.
            return parseFunction.parseString(stringValue);
        } catch (NumberFormatException e) {
            throw new ADQLResultParsingException(String.format("Could not parse [%s] to [%s]",
                    stringValue, parseFunction.nameForErrorMessage()), e);
        }
    }

    private interface NumberParser<T extends Number> {
        T parseString(String stringValue);

        String nameForErrorMessage();
    }

    private static class LongParser implements NumberParser<Long> {
        @Override
        public Long parseString(String stringValue) {
            try {
                // Exact integers parse directly; text such as "12.7" or "1e3" fails here, is
                // parsed as a double and cast, giving 12 or 1000. The cast truncates toward zero
                // and saturates at the long range.
                return Long.parseLong(stringValue);
            } catch (NumberFormatException numberFormatException) {
                return (long) Double.parseDouble(stringValue);
            }
        }

        @Override
        public String nameForErrorMessage() {
            return EventFieldType.NUMBER_INT.getFieldTypeLabel();
        }
    }

    private static class DoubleParser implements NumberParser<Double> {
        @Override
        public Double parseString(String stringValue) {
            // Double.parseDouble accepts exponent notation and surrounding whitespace, so " 2.5e1
            // " gives 25.0.
            return Double.parseDouble(stringValue);
        }

        @Override
        public String nameForErrorMessage() {
            return EventFieldType.NUMBER_FLOAT.getFieldTypeLabel();
        }
    }
}
