/*
 * Reads an async response into memory and turns it into one result. onResponseReceived keeps the
 * response and onEntityEnclosed gives it a buffered entity. onContentReceived fills that buffer,
 * and buildResult then hands the whole response to RestClientUtils with the request builder's
 * expected status and mapper.
 */
package com.appdynamics.analytics.client.common;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.ContentDecoder;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.entity.ContentBufferEntity;
import org.apache.http.nio.protocol.AbstractAsyncResponseConsumer;
import org.apache.http.nio.util.HeapByteBufferAllocator;
import org.apache.http.nio.util.SimpleInputBuffer;
import org.apache.http.protocol.HttpContext;

/**
 * Buffers a whole response, then checks its status against the request's expectation and reads
 * the body as the given type.
 */
public class AsyncHttpResponseConsumer<T> extends AbstractAsyncResponseConsumer<T> {
    private final GenericHttpRequestBuilder<?> requestBuilder;
    private final Class<T> classType;
    private HttpResponse response;
    private SimpleInputBuffer buffer;

    public AsyncHttpResponseConsumer(GenericHttpRequestBuilder<?> requestBuilder, Class<T> classType) {
        this.requestBuilder = requestBuilder;
        this.classType = classType;
    }

    @Override
    protected void onResponseReceived(HttpResponse response) {
        this.response = response;
    }

    @Override
    protected void onEntityEnclosed(HttpEntity entity, ContentType contentType) {
        // The buffer starts at 4096 heap bytes and grows as content arrives.
        buffer = new SimpleInputBuffer(4096, HeapByteBufferAllocator.INSTANCE);
        // The body is then read from the buffer, so RestClientUtils can read it after the stream
        // has ended.
        response.setEntity(new ContentBufferEntity(entity, buffer));
    }

    @Override
    protected void onContentReceived(ContentDecoder decoder, IOControl ioControl) throws IOException {
        buffer.consumeContent(decoder);
    }

    @Override
    protected T buildResult(HttpContext context) throws Exception {
        // The status is checked against the builder's expected status before the body is read as
        // classType.
        return RestClientUtils.read(response, requestBuilder.getExpectedStatus(), requestBuilder.getMapper(),
                requestBuilder.getMapper().constructType(classType));
    }

    @Override
    protected void releaseResources() {
        // Dropping the references lets the buffered body be collected once the exchange is over.
        response = null;
        buffer = null;
    }
}
