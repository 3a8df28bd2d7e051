package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.results.QueryExecutionResultWriter;

import java.io.IOException;

/**
 * Datetime scalar that writes itself in its stored form.
 */
class DateTimeDataElement extends AbstractScalarDataElement<DateTimeValue> {

    public DateTimeDataElement(DateTimeValue value) {
        super(value);
    }

    @Override
    public void writeValue(QueryExecutionResultWriter writer) throws IOException {
        // Writing is left to the value, so string and long forms each keep their own output type.
        getValue().writeTo(writer);
    }

    @Override
    public boolean isDateTimeType() {
        return true;
    }
}
