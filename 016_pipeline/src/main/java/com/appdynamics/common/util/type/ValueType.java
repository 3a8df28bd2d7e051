package com.appdynamics.common.util.type;

import javax.annotation.Nullable;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The types a field value can be cast to. Each cast returns null when the text is not a value of
 * the type.
 */
public enum ValueType {
    STRING,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    /**
     * Milliseconds since the epoch, parsed with a date-time format (a Joda pattern such as
     * "yyyy-MM-dd HH:mm:ss,SSS", read in the JVM's zone unless the text names one). Without a
     * format the text is read as ISO-8601 or as a number of milliseconds.
     */
    TIMESTAMP,
    /**
     * Not converted: the text is kept as it is.
     */
    UNKNOWN;

    @Nullable
    public Object cast(String value) {
        return cast(value, null);
    }

    @Nullable
    public Object cast(String value, @Nullable String format) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        try {
            switch (this) {
                case INTEGER:
                    return Integer.valueOf(text);
                case LONG:
                    return Long.valueOf(text);
                case FLOAT:
                    return Float.valueOf(text);
                case DOUBLE:
                    return Double.valueOf(text);
                case BOOLEAN:
                    return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
                case TIMESTAMP:
                    if (format != null && !format.isEmpty()) {
                        return DateTimeFormat.forPattern(format).withOffsetParsed().parseMillis(text);
                    }
                    return text.chars().allMatch(Character::isDigit) ? Long.valueOf(text)
                            : ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseMillis(text);
                default:
                    return value;
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException and Joda's parse errors are both IllegalArgumentExceptions.
            return null;
        }
    }
}
