/*
 * Jackson deserializer that rebuilds a MetricId from its JSON string form through MetricId.from,
 * reversing MetricIdSerializer.
 */
package com.appdynamics.analytics.metricprocessor.api.serde;

import com.appdynamics.analytics.metricprocessor.api.dto.MetricId;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import static com.google.common.base.Preconditions.checkNotNull;

public class MetricIdDeserializer extends StdDeserializer<MetricId> {

  public MetricIdDeserializer() {
    super(MetricId.class);
  }

  @Override
  public MetricId deserialize(JsonParser jsonParser, DeserializationContext context)
      throws IOException {
    checkNotNull(jsonParser, "jsonParser can't be null");

    // For an object or array start token, getValueAsString returns null, and MetricId.from then
    // receives null.
    return MetricId.from(jsonParser.getValueAsString());
  }

}
