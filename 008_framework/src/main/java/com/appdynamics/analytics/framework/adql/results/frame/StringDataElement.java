/*
 * Wraps a nullable String as a scalar result value, with one shared element standing for null.
 * Through an anonymous TypeConverter it can be converted to all five field types in its list, the
 * widest set among these elements. Numeric and datetime parsing is left to DataElementFactory's
 * string overloads, and a null value is passed on as null to each target.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
class StringDataElement extends AbstractScalarDataElement<String> {
    private static final StringDataElement NULL_VALUE = new StringDataElement(null);
    private static final Set<EventFieldType> CONVERTIBLE_TO_TYPES = Sets.immutableEnumSet(
            EventFieldType.STRING,
            EventFieldType.NUMBER_INT,
            EventFieldType.NUMBER_FLOAT,
            EventFieldType.BOOLEAN,
            EventFieldType.DATETIME);

    private StringDataElement(String value) {
        super(value);
    }

    public static StringDataElement createStringDataElement(String value) {
        // Only null maps to the shared element; an empty string becomes a regular element.
        return (value == null) ? NULL_VALUE : new StringDataElement(value);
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
    public boolean isStringType() {
        return true;
    }

    @Override
    public Optional<String> asString() {
        return Optional.ofNullable(getValue());
    }

    @Override
    protected Set<EventFieldType> convertibleToTypes() {
        return CONVERTIBLE_TO_TYPES;
    }

    @Override
    protected TypeConverter typeConverter() {
        return new TypeConverter(EventFieldType.STRING) {
            @Override
            public ScalarDataElement toStringType() {
                // Already a string, so the same element is returned.
                return StringDataElement.this;
            }

            @Override
            public ScalarDataElement toIntType() {
                // Parsing is left to the factory's string overload, and a null value is passed on
                // as null.
                return DataElementFactory.intTypeFromString(asString().orElse(null));
            }

            @Override
            public ScalarDataElement toFloatType() {
                return DataElementFactory.floatTypeFromString(asString().orElse(null));
            }

            @Override
            public ScalarDataElement toBooleanType() {
                // Boolean.parseBoolean gives true only for "true" in any case; every other
                // non-null text, such as "yes" or "1", becomes false instead of failing, and null
                // stays null.
                return DataElementFactory.booleanType(asString().map(Boolean::parseBoolean).orElse(null));
            }

            @Override
            public ScalarDataElement toDateTimeType() {
                // Passes the text, or null, to the string overload of the datetime factory.
                return DataElementFactory.dateTimeType(asString().orElse(null));
            }
        };
    }
}
