/*
 * Jackson serializer that writes a MetricId as one JSON string taken from getAsString, the form
 * MetricIdDeserializer reads back.
 */
package com.appdynamics.analytics.metricprocessor.api.serde;

import com.appdynamics.analytics.metricprocessor.api.dto.MetricId;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import static com.google.common.base.Preconditions.checkNotNull;

public class MetricIdSerializer extends StdSerializer<MetricId> {

  public MetricIdSerializer() {
    super(MetricId.class);
  }

  @Override
  public void serialize(MetricId value, JsonGenerator jsonGenerator,
      SerializerProvider serializerProvider) throws IOException {
    checkNotNull(value, "value can't be null");
    checkNotNull(jsonGenerator, "jsonGenerator can't be null");

    // writeString quotes and escapes the text, so the id appears as a plain JSON string. A round
    // trip works only while getAsString and MetricId.from agree on that string format.
    jsonGenerator.writeString(value.getAsString());
  }
}
