/*
 * Parses a streamed response body as it arrives, without waiting for the whole body. With the
 * expected status, onContentReceived feeds each chunk to a non-blocking JSON parser. Tokens
 * collect in a TokenBuffer while a depth counter tracks nesting, and each completed top-level
 * value goes to the handler. With any other status the bytes are stored, and buildResult throws a
 * RestException built from them. Subclasses can override onContent and onEnd to split the body in
 * other ways.
 */
package com.appdynamics.analytics.client.common;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.async.ByteArrayFeeder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.ContentDecoder;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.protocol.AbstractAsyncResponseConsumer;
import org.apache.http.protocol.HttpContext;

/**
 * Splits a streamed body into its top-level JSON values as the bytes arrive and hands each to the
 * handler, read as the given type (String gives the value's JSON text). With an unexpected status
 * the body is kept and the result fails with a RestException read from it.
 */
public class AsyncObjectResponseConsumer<T> extends AbstractAsyncResponseConsumer<Boolean> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final int expectedHttpStatusCode;
    private final Class<T> classType;
    protected final AsyncObjectResponseHandler<T> objectResponseHandler;
    /**
     * One 8192-byte buffer is reused for every read from the decoder.
     */
    private final ByteBuffer readBuffer = ByteBuffer.allocate(8192);
    /**
     * The body is collected here only when the status is not the expected one, so it can become
     * the exception's message.
     */
    private final ByteArrayOutputStream errorBody = new ByteArrayOutputStream();
    private HttpResponse response;
    private JsonParser parser;
    /**
     * Holds the tokens of the value being read; it is null between values.
     */
    private TokenBuffer value;
    /**
     * Nesting depth of the current value; it returns to 0 when a top-level value closes.
     */
    private int depth;

    public AsyncObjectResponseConsumer(int expectedHttpStatusCode, Class<T> classType,
                                       AsyncObjectResponseHandler<T> objectResponseHandler) {
        this.expectedHttpStatusCode = expectedHttpStatusCode;
        this.classType = classType;
        this.objectResponseHandler = objectResponseHandler;
    }

    private boolean isExpectedStatus() {
        return response.getStatusLine().getStatusCode() == expectedHttpStatusCode;
    }

    @Override
    protected void onResponseReceived(HttpResponse response) {
        this.response = response;
    }

    @Override
    protected void onEntityEnclosed(HttpEntity entity, ContentType contentType) throws IOException {
        // The non-blocking parser accepts input in pieces, so a value may span several network
        // chunks.
        parser = MAPPER.getFactory().createNonBlockingByteArrayParser();
    }

    @Override
    protected void onContentReceived(ContentDecoder decoder, IOControl ioControl) throws IOException {
        // The loop drains what the decoder has right now; read returns 0 when no more bytes are
        // ready and -1 at the end.
        while (decoder.read(readBuffer) > 0) {
            // flip, get and clear copy the bytes read into a new array and leave the buffer empty
            // for the next read.
            readBuffer.flip();
            byte[] bytes = new byte[readBuffer.remaining()];
            readBuffer.get(bytes);
            readBuffer.clear();
            if (isExpectedStatus()) {
                onContent(bytes);
            } else {
                errorBody.write(bytes);
            }
        }
    }

    /**
     * Feeds the bytes to the parser and hands on every value they complete.
     */
    @SuppressWarnings("unchecked")
    protected void onContent(byte[] bytes) throws IOException {
        ((ByteArrayFeeder) parser.getNonBlockingInputFeeder()).feedInput(bytes, 0, bytes.length);
        JsonToken token;
        // NOT_AVAILABLE means the fed bytes ended partway through a token; the loop stops, and
        // value and depth carry over to the next feed.
        while ((token = parser.nextToken()) != null && token != JsonToken.NOT_AVAILABLE) {
            if (value == null) {
                value = new TokenBuffer(parser);
            }
            value.copyCurrentEvent(parser);
            // For {"a":[1]} depth goes 1, 1, 2, 2, 1, 0, so the value is handed on at its closing
            // brace; a top-level scalar such as 5 leaves depth 0 and is handed on at once.
            depth += token.isStructStart() ? 1 : token.isStructEnd() ? -1 : 0;
            if (depth == 0) {
                JsonParser buffered = value.asParser();
                // value is cleared before the handler runs, so the next token starts a new buffer.
                value = null;
                // For String, the buffered tokens are rebuilt as a tree and rendered back to JSON
                // text; any other type is bound by the mapper.
                objectResponseHandler.onObject(classType == String.class ? (T) MAPPER.readTree(buffered).toString()
                        : MAPPER.readValue(buffered, classType));
            }
        }
    }

    /**
     * Called once the whole body has arrived with the expected status.
     */
    protected void onEnd() {
    }

    @Override
    protected Boolean buildResult(HttpContext context) {
        // Throwing here makes the result fail with the status and the stored error body, and onEnd
        // is then not called.
        if (!isExpectedStatus()) {
            throw RestException.fromErrorBody(response.getStatusLine().getStatusCode(),
                    errorBody.toString(StandardCharsets.UTF_8));
        }
        // onEnd runs only after the whole body has arrived with the expected status.
        onEnd();
        return true;
    }

    @Override
    protected void releaseResources() {
        // Parser and partial value are dropped once the exchange ends.
        parser = null;
        value = null;
    }
}
