/*
 * Lists the field types a query result can carry and converts raw result values into each type's
 * Java form. coerceRawType returns its input unchanged unless a constant overrides it: the two
 * numeric constants parse strings and widen other Numbers, and BOOLEAN maps strings to Boolean.
 * Parse failures surface as ADQLResultParsingException. Labels and name lookups go through maps in
 * QueryConstants, and fixed sets group the constants by category.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.adql.results.frame.ADQLResultParsingException;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * The different data types that can be returned by a query
 */
public enum EventFieldType {
    UNKNOWN,
    STRING,
    NUMBER_INT {
        @Override
        public Object coerceRawType(Object rawValue) {
            // "42" becomes 42L, while "4.2" makes Long.parseLong fail and raises
            // ADQLResultParsingException.
            if (rawValue instanceof String) {
                return parseStringToNumber((String) rawValue, LONG_PARSER);
            }
            if (rawValue instanceof Number) {
                // longValue truncates, so a Double 4.9 becomes 4L.
                return ((Number) rawValue).longValue();
            }
            // Non-numeric, non-string values such as Booleans pass through untouched.
            return rawValue;
        }
    },
    NUMBER_FLOAT {
        @Override
        public Object coerceRawType(Object rawValue) {
            if (rawValue instanceof String) {
                // "1e3" parses to 1000.0.
                return parseStringToNumber((String) rawValue, DOUBLE_PARSER);
            }
            if (rawValue instanceof Number) {
                return ((Number) rawValue).doubleValue();
            }
            return rawValue;
        }
    },
    BOOLEAN {
        @Override
        public Object coerceRawType(Object rawValue) {
            if (rawValue instanceof String) {
                // Only non-string values are kept as they are, so an Integer 1 stays an Integer
                // rather than becoming true.
                return isTruthy((String) rawValue);
            }
            return rawValue;
        }
    },

    DATETIME,

    // Complex types that may have additional metadata and children in FieldMetadata.
    ARRAY {
        @Override
        public boolean supportsChildren() {
            return true;
        }
    },
    OBJECT {
        @Override
        public boolean supportsChildren() {
            return true;
        }
    };

    private static final String ONE = "1";

    public static final Set<EventFieldType> NUMERIC_EVENT_FIELD_TYPES
            = Sets.immutableEnumSet(NUMBER_FLOAT, NUMBER_INT);
    public static final Set<EventFieldType> STRING_EVENT_FIELD_TYPES
            = Sets.immutableEnumSet(STRING);
    public static final Set<EventFieldType> DATETIME_EVENT_FIELD_TYPES
            = Sets.immutableEnumSet(DATETIME);
    public static final Set<EventFieldType> NUMERIC_AND_STRING_EVENT_FIELD_TYPES
            = Sets.immutableEnumSet(STRING, NUMBER_FLOAT, NUMBER_INT);
    /**
     * UNKNOWN is left out of this set.
     */
    public static final Set<EventFieldType> ALL_EVENT_FIELD_TYPES
            = Sets.immutableEnumSet(STRING, NUMBER_INT, NUMBER_FLOAT, BOOLEAN, DATETIME, ARRAY, OBJECT);
    /**
     * DATETIME is grouped with the numeric types here.
     */
    public static final Set<EventFieldType> NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES
            = Sets.immutableEnumSet(NUMBER_FLOAT, NUMBER_INT, DATETIME);

    public static final Set<EventFieldType> COMPLEX_TYPES
            = Sets.immutableEnumSet(ARRAY, OBJECT);

    /**
     * Static fields initialise after the constants, but these are read only when coerceRawType
     * runs, by which point they are set.
     */
    private static final LongParser LONG_PARSER = new LongParser();
    private static final DoubleParser DOUBLE_PARSER = new DoubleParser();

    /**
     * Only ARRAY and OBJECT override this to return true.
     */
    public boolean supportsChildren() {
        return false;
    }

    /**
     * The name of this type in queries and result headers, e.g. "integer" for NUMBER_INT.
     * QueryConstants is read only here, never while this enum initialises, since its maps hold
     * these constants.
     */
    public String getFieldTypeLabel() {
        return QueryConstants.FIELD_TYPE_NAMES.get(this);
    }

    /**
     * The type a label names; the reverse of getFieldTypeLabel.
     */
    public static EventFieldType getTypeFromName(String name) {
        final EventFieldType type = QueryConstants.QUERY_TYPE_NAMES.get(name);
        // An unmatched name fails here instead of returning null.
        if (type == null) {
            throw new ADQLResultParsingException(String.format("Unknown field type [%s]", name));
        }
        return type;
    }

    public Object coerceRawType(Object rawValue) {
        return rawValue;
    }

    private static boolean isTruthy(String str) {
        // Boolean.parseBoolean ignores case, so "TRUE" and "1" give true while "yes" or "0" give
        // false.
        return Boolean.parseBoolean(str) || ONE.equalsIgnoreCase(str);
    }

    protected <T extends Number> T parseStringToNumber(String stringValue, NumberParser<T> parseFunction) {
        try {
            return parseFunction.parseString(stringValue);
        } catch (NumberFormatException e) {
            // this.name() names the calling constant, e.g. "Could not parse [abc] to
            // [NUMBER_INT]".
            throw new ADQLResultParsingException(String.format("Could not parse [%s] to [%s]", stringValue, this.name()), e);
        }
    }

    private static class LongParser implements NumberParser<Long> {
        @Override
        public Long parseString(String stringValue) {
            return Long.parseLong(stringValue);
        }
    }

    private static class DoubleParser implements NumberParser<Double> {
        @Override
        public Double parseString(String stringValue) {
            return Double.parseDouble(stringValue);
        }
    }

    /**
     * The type parameter lets parseStringToNumber return Long or Double without a cast.
     */
    private interface NumberParser<T extends Number> {
        T parseString(String stringValue);
    }
}
