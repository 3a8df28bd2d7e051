/*
 * Wraps a nullable Long as a scalar result value that reports itself as an int type and can be
 * read as a number, as a long or as a widened double. createLongDataElement returns a shared null
 * element for null input, a shared NaN marker when the input's double value is NaN, and otherwise
 * a new element holding the input's truncated long value. Conversion covers string, int, float and
 * datetime through an anonymous TypeConverter, and the NaN marker is written as null.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
class LongDataElement extends AbstractScalarDataElement<Long> {
    private static final LongDataElement NULL_VALUE = new LongDataElement(null);
    private static final LongDataElement NAN_VALUE = new NotANumberLongDataElement();
    /**
     * Unlike the double element, DATETIME is allowed, so a long can be turned into a datetime.
     */
    private static final Set<EventFieldType> CONVERTIBLE_TO_TYPES = Sets.immutableEnumSet(
            EventFieldType.STRING,
            EventFieldType.NUMBER_INT,
            EventFieldType.NUMBER_FLOAT,
            EventFieldType.DATETIME);

    private LongDataElement(Long value) {
        super(value);
    }

    public static LongDataElement createLongDataElement(Number value) {
        if (value == null) {
            return NULL_VALUE;
        }

        // Without this check, Double.NaN would become 0 through longValue; it maps to the shared
        // marker instead.
        if (Double.isNaN(value.doubleValue())){
            return NAN_VALUE;
        }

        // longValue drops any fraction, so an input of 7.8 is stored as 7.
        return new LongDataElement(value.longValue());
    }

    /**
     * Returns the "NaN" value data element used to represent the Not a Number for Longs.
     */
    public static LongDataElement getNanValue() {
        return NAN_VALUE;
    }

    @Override
    public void writeValue(ResultWriter writer) {
        if (isNull()) {
            writer.writeNull();
        } else {
            writer.writeValue(getValue());
        }
    }

    @Override
    public boolean isNan() {
        // Regular long elements are never NaN; only the marker subclass overrides this to return
        // true.
        return false;
    }

    @Override
    public boolean isIntType() {
        return true;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.ofNullable(getValue());
    }

    @Override
    public Optional<Long> asLong() {
        return Optional.ofNullable(getValue());
    }

    @Override
    public Optional<Double> asDouble() {
        // Widens to double, which can lose precision for magnitudes beyond 2^53.
        return asLong().map(Long::doubleValue);
    }

    @Override
    protected Set<EventFieldType> convertibleToTypes() {
        return CONVERTIBLE_TO_TYPES;
    }

    @Override
    protected TypeConverter typeConverter() {
        return new TypeConverter(EventFieldType.NUMBER_INT) {
            @Override
            public ScalarDataElement toStringType() {
                // A null value stays a null string element rather than the text "null".
                return convertToStringMaintainingNull(getValue());
            }

            @Override
            public ScalarDataElement toIntType() {
                // Already an int, so the same element is returned.
                return LongDataElement.this;
            }

            @Override
            public ScalarDataElement toFloatType() {
                // Passes the Long, or null, to the float factory.
                return DataElementFactory.floatType(asLong().orElse(null));
            }

            @Override
            public ScalarDataElement toDateTimeType() {
                // Passes the raw Long, which may be null, to the datetime factory overload.
                return DataElementFactory.dateTimeType(getValue());
            }
        };
    }

    @EqualsAndHashCode(callSuper = true)
    private static class NotANumberLongDataElement extends LongDataElement {
        private NotANumberLongDataElement() {
            super(null);
        }

        @Override
        public boolean isNan() {
            return true;
        }

        @Override
        public void writeValue(ResultWriter writer) {
            writer.writeNull();
        }
    }
}
