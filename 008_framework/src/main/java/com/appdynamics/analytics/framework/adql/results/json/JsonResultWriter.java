/*
 * Serializes result data into JSON through the ResultWriter callbacks: each beginResult and
 * endResult pair opens and closes a JSON array, and each value call writes one scalar or null
 * inside the innermost open array. One Jackson generator per instance writes into an in-memory
 * byte buffer. getResult flushes and closes that generator and parses the buffered bytes back into
 * a JsonNode tree, so it comes after the last write. writeAsJson runs that whole sequence for a
 * single DataElement. Checked IOExceptions from the generator are rethrown as RuntimeException.
 */
package com.appdynamics.analytics.framework.adql.results.json;

import com.appdynamics.analytics.framework.adql.results.frame.DataElement;
import com.appdynamics.analytics.framework.adql.results.frame.ResultWriter;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes {@link DataElement} data to an internal buffer using JSON structure
 */
public class JsonResultWriter implements ResultWriter {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    /**
     * Collects every byte the generator writes; it is read only in finish, after the generator has
     * been closed.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    private final JsonGenerator generator;

    public JsonResultWriter() {
        try {
            // The field is final, so a failure to create the generator is rethrown unchecked
            // rather than leaving the writer without one.
            this.generator = JSON_FACTORY.createGenerator(outputStream);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    public JsonNode getResult() {
        try {
            // Returns a parsed tree rather than raw text, built from the complete byte output.
            return OBJECT_MAPPER.readTree(finish());
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    public static JsonNode writeAsJson(DataElement data) {
        final JsonResultWriter jsonResultWriter = new JsonResultWriter();
        data.writeValue(jsonResultWriter);
        return jsonResultWriter.getResult();
    }

    /**
     * Flushing and closing come before copying the buffer, so output the generator still holds
     * ends up in the returned bytes.
     */
    private byte[] finish() {
        wrapCheckedException(generator::flush);
        wrapCheckedException(generator::close);
        return outputStream.toByteArray();
    }

    @Override
    public void beginResult() {
        wrapCheckedException(generator::writeStartArray);
    }

    @Override
    public void writeValue(Boolean value) {
        nullSafeWrite(value, () -> {
            generator.writeBoolean(value);
        });
    }

    @Override
    public void writeValue(Double value) {
        nullSafeWrite(value, () -> {
            generator.writeNumber(value);
        });
    }

    @Override
    public void writeValue(Long value) {
        nullSafeWrite(value, () -> {
            generator.writeNumber(value);
        });
    }

    @Override
    public void writeValue(String value) {
        nullSafeWrite(value, () -> {
            generator.writeString(value);
        });
    }

    @Override
    public void writeNull() {
        wrapCheckedException(generator::writeNull);
    }

    @Override
    public void endResult() {
        wrapCheckedException(generator::writeEndArray);
    }

    private void nullSafeWrite(Object value,
                               WrapperForCheckedExceptionThrowingVoidMethods wrapper) {
        // Null is sent to writeNull, so each typed write only ever receives a non-null value.
        if (value == null) {
            writeNull();
        } else {
            wrapCheckedException(wrapper);
        }
    }

    private static void wrapCheckedException(WrapperForCheckedExceptionThrowingVoidMethods wrapper) {
        try {
            wrapper.call();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    // Lets generator calls that throw IOException be wrapped into unchecked exceptions
    @FunctionalInterface
    private interface WrapperForCheckedExceptionThrowingVoidMethods {
        void call() throws IOException;
    }
}
