/*
 * Jackson serializer that writes a DataTable as the JSON text built by DataTableJsonFormat, the
 * same text form the matching deserializer parses back.
 */
package com.appdynamics.analytics.metrics.api.serde;

import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.framework.adql.results.json.DataTableJsonFormat;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.base.Preconditions;

import java.io.IOException;

public class DataTableSerializer extends StdSerializer<DataTable> {

    public DataTableSerializer() {
        super(DataTable.class);
    }

    @Override
    public void serialize(DataTable value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        Preconditions.checkNotNull(value, "dataTable can't be null");
        Preconditions.checkNotNull(jgen, "jsonGenerator can't be null");

        // writeRawValue inserts the string as one value without quoting or escaping, so the text
        // must already be valid JSON; the generator still adds any separator needed before it.
        jgen.writeRawValue(DataTableJsonFormat.asJsonString(value));
    }

}
