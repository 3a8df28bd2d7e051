/*
 * Wraps a nullable Double as a scalar result value that reports itself as a float type and can be
 * read as a number, as a double or as a truncated long. createDoubleDataElement returns a shared
 * null element for null input, a shared NaN marker for any NaN, and a new element otherwise. The
 * null element and the NaN marker are both written as null. Conversion to string, int or float
 * goes through an anonymous TypeConverter, and any other target falls to that class's throwing
 * defaults.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
class DoubleDataElement extends AbstractScalarDataElement<Double> {
    private static final DoubleDataElement NULL_VALUE = new DoubleDataElement(null);
    private static final DoubleDataElement NAN_VALUE = new NotANumberDoubleDataElement();
    /**
     * BOOLEAN and DATETIME are absent, and the converter below does not override those hooks.
     */
    private static final Set<EventFieldType> CONVERTIBLE_TO_TYPES = Sets.immutableEnumSet(
            EventFieldType.STRING,
            EventFieldType.NUMBER_INT,
            EventFieldType.NUMBER_FLOAT);

    private DoubleDataElement(Double value) {
        super(value);
    }

    public static DoubleDataElement createDoubleDataElement(Number value) {
        if (value == null) {
            return NULL_VALUE;
        }

        // Checked through doubleValue, so a NaN held in any Number type, such as Float.NaN, maps
        // to the shared marker instead of being stored.
        if (Double.isNaN(value.doubleValue())){
            return NAN_VALUE;
        }

        // Any Number is widened or kept as a double, so Integer 3 is stored as 3.0.
        return new DoubleDataElement(value.doubleValue());
    }

    /**
     * Returns the "NaN" value data element used to represent the Not a Number for Doubles.
     */
    public static DoubleDataElement getNanValue() {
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
    public boolean isFloatType() {
        return true;
    }

    @Override
    public boolean isNan() {
        // The factory never stores NaN in a regular element, so in practice only the marker
        // subclass answers true.
        Double value = getValue();
        return value != null && Double.isNaN(value);
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.ofNullable(getValue());
    }

    @Override
    public Optional<Double> asDouble() {
        return Optional.ofNullable(getValue());
    }

    @Override
    public Optional<Long> asLong() {
        // Double.longValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; an empty value
        // stays empty.
        return asDouble().map(Double::longValue);
    }

    @Override
    protected Set<EventFieldType> convertibleToTypes() {
        return CONVERTIBLE_TO_TYPES;
    }

    @Override
    protected TypeConverter typeConverter() {
        return new TypeConverter(EventFieldType.NUMBER_FLOAT) {
            @Override
            public ScalarDataElement toStringType() {
                // A null value stays a null string element instead of becoming the text "null".
                return convertToStringMaintainingNull(getValue());
            }

            @Override
            public ScalarDataElement toIntType() {
                // Hands the Double, or null, to the int factory.
                return DataElementFactory.intType(asDouble().orElse(null));
            }

            @Override
            public ScalarDataElement toFloatType() {
                // Already a float, so the same element is returned.
                return DoubleDataElement.this;
            }
        };
    }

    @EqualsAndHashCode(callSuper = true)
    private static class NotANumberDoubleDataElement extends DoubleDataElement {
        private NotANumberDoubleDataElement() {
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
