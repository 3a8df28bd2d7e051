/*
 * Wraps a DateTimeValue as a scalar result cell. The static factories build it from a String or a
 * Long. Writing is delegated to the wrapped value, and the only conversion it allows is to
 * DATETIME.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.Sets;

import java.util.Set;

class DateTimeDataElement extends AbstractScalarDataElement<DateTimeValue> {

    /**
     * A datetime keeps its string or long form, so it converts to no other type.
     */
    private static final Set<EventFieldType> CONVERTIBLE_TO_TYPES = Sets.immutableEnumSet(EventFieldType.DATETIME);

    public DateTimeDataElement(DateTimeValue value) {
        super(value);
    }

    public static DateTimeDataElement createDateTimeDataElement(String value) {
        return new DateTimeDataElement(DateTimeValue.from(value));
    }

    public static DateTimeDataElement createDateTimeDataElement(Long value) {
        return new DateTimeDataElement(DateTimeValue.from(value));
    }

    @Override
    public void writeValue(ResultWriter writer) {
        // Delegates to DateTimeValue.writeTo, so the value itself picks the output form.
        getValue().writeTo(writer);
    }

    @Override
    public boolean isDateTimeType() {
        return true;
    }

    @Override
    protected Set<EventFieldType> convertibleToTypes() {
        return CONVERTIBLE_TO_TYPES;
    }

    @Override
    protected TypeConverter typeConverter() {
        // Overrides only the DATETIME conversion, returning this same instance because no change
        // of form is needed.
        return new TypeConverter(EventFieldType.DATETIME) {
            @Override
            public ScalarDataElement toDateTimeType() {
                return DateTimeDataElement.this;
            }
        };
    }
}
