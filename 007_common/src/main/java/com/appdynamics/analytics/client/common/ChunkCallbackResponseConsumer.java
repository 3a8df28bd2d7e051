/*
 * Adapts a FutureCallback to the streaming consumer. Each parsed JSON value goes to the callback's
 * completed method, and a failure goes to its failed method.
 */
package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.http.concurrent.FutureCallback;

/**
 * Hands each JSON value of a streamed body to a callback's completed method.
 */
public class ChunkCallbackResponseConsumer extends AsyncObjectResponseConsumer<JsonNode> {

    public ChunkCallbackResponseConsumer(FutureCallback<JsonNode> chunkCallback, int expectedHttpStatusCode) {
        super(expectedHttpStatusCode, JsonNode.class, new AsyncObjectResponseHandler<JsonNode>() {
            @Override
            public void onObject(JsonNode chunk) {
                // completed is called once per value, so the callback may be invoked many times
                // for one response.
                chunkCallback.completed(chunk);
            }

            // The end of the stream is not passed to the callback, so it sees only the values and
            // a failure.
            @Override
            public void complete(Boolean result) {
            }

            @Override
            public void failed(Exception ex) {
                chunkCallback.failed(ex);
            }
        });
    }
}
