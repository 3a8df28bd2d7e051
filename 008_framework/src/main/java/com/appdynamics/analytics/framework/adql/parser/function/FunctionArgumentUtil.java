/*
 * Static helpers for function arguments: UTC conversion between epoch milliseconds and ISO date
 * text, and narrowing a value reference to a constant.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class FunctionArgumentUtil {

    private FunctionArgumentUtil() {
    }

    /**
     * Parses any ISO form that Joda's dateTimeParser accepts. Text without an offset is read as
     * UTC, and text that cannot be parsed makes parseMillis throw IllegalArgumentException.
     */
    private static final DateTimeFormatter DATE_TIME_PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();
    /**
     * Prints date, hour, minute, second and milliseconds in UTC, with no zone suffix.
     */
    private static final DateTimeFormatter DATE_TIME_PRINTER = ISODateTimeFormat.dateHourMinuteSecondMillis().withZoneUTC();

    public static String millisToUtcDate(long millis) {
        return DATE_TIME_PRINTER.print(millis);
    }

    public static long dateToMillis(String utcDate) {
        return DATE_TIME_PARSER.parseMillis(utcDate);
    }

    public static ConstantReference extractConstantReference(ValueReference valueReference) {
        if (valueReference instanceof ConstantReference) {
            return (ConstantReference) valueReference;
        } else {
            throw new ADQLInvalidArgumentException(String.format("Expected constant reference, got [%s]", valueReference));
        }
    }
}
