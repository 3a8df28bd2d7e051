package com.appdynamics.analytics.pipeline.xform.map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a PositionalFieldInfo as its bare value; the positions are only for the stages.
 */
public class PositionalFieldInfoSerializer extends JsonSerializer<PositionalFieldInfo> {

    @Override
    public void serialize(PositionalFieldInfo value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        provider.defaultSerializeValue(value.getFieldValue(), generator);
    }
}
