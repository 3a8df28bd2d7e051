/*
 * Splits a JSON token stream into its top-level objects or arrays and returns each as a UTF-8
 * string. One long-lived Jackson parser is read token by token, and each value's tokens are copied
 * into a fresh generator over a byte buffer. Copying stops when the nesting depth returns to zero.
 * nestingLevel persists across calls, and a top-level array comes back whole as one value.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamingJsonObjectParser implements StreamingObjectParser<String> {

  private final JsonFactory jsonFactory = new JsonFactory();
  private final JsonParser jsonParser;
  private int nestingLevel;

  public StreamingJsonObjectParser(InputStream inputStream) throws IOException {
    jsonParser = jsonFactory.createParser(inputStream);
    nestingLevel = 0;
  }

  @Override
  public String nextObject() throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    boolean completeObject = hasNext(outputStream);
    outputStream.flush();
    if (completeObject) {
      return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    } else {
      return null;
    }
  }

  @Override
  public boolean hasNext(OutputStream outputStream) throws IOException {
    JsonGenerator jsonGenerator = jsonFactory.createGenerator(outputStream);
    boolean completeObject = nextObject(jsonGenerator);
    jsonGenerator.flush();
    // With Jackson's default settings, closing the generator also closes outputStream.
    jsonGenerator.close();
    return completeObject;
  }

  private boolean nextObject(JsonGenerator jsonGenerator) throws IOException {
    JsonToken token = jsonParser.nextToken();
    while(token != null) {
      jsonGenerator.copyCurrentEvent(jsonParser);
      switch(token) {
        case START_ARRAY:
        case START_OBJECT:
          nestingLevel++;
          break;
        case END_ARRAY:
        case END_OBJECT:
          nestingLevel--;
          // A depth of zero after a close token marks one complete value. For {"a":[1]} the depth
          // goes 1, 2, 1, 0.
          if(nestingLevel == 0)
            return true;
          break;
        default:
          break;
      }
      token = jsonParser.nextToken();
    }
    // Input ended before the depth reached zero. nextObject then returns null even if partial
    // tokens were copied.
    return false;
  }

  @Override
  public void close() throws IOException {
    jsonParser.close();
  }
}
