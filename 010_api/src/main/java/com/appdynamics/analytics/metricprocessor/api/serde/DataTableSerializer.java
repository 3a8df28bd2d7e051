/*
 * Jackson serializer that writes a DataTable by delegating to DataTableJsonFormat.asJsonString,
 * the format DataTableDeserializer parses back.
 */
package com.appdynamics.analytics.metricprocessor.api.serde;

import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.framework.adql.results.json.DataTableJsonFormat;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import static com.google.common.base.Preconditions.checkNotNull;

public class DataTableSerializer extends StdSerializer<DataTable> {

  public DataTableSerializer() {
    super(DataTable.class);
  }

  @Override
  public void serialize(DataTable dataTable, JsonGenerator jsonGenerator,
      SerializerProvider serializerProvider)
      throws IOException {
    checkNotNull(dataTable, "dataTable can't be null");
    checkNotNull(jsonGenerator, "jsonGenerator can't be null");

    // writeRawValue inserts the string as one complete JSON value without quoting or escaping it.
    // asJsonString must therefore return well-formed JSON, or the surrounding output document
    // becomes malformed.
    jsonGenerator.writeRawValue(DataTableJsonFormat.asJsonString(dataTable));
  }
}
