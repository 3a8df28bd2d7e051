package com.appdynamics.analytics.client.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Hands a streamed text body (such as CSV) to the handler in pieces that end at a line break,
 * and the rest when the body ends.
 */
public class AsyncStringResponseConsumer extends AsyncObjectResponseConsumer<String> {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public AsyncStringResponseConsumer(int expectedHttpStatusCode,
                                       AsyncObjectResponseHandler<String> objectResponseHandler) {
        super(expectedHttpStatusCode, String.class, objectResponseHandler);
    }

    @Override
    protected void onContent(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] != '\n') {
            end--;
        }
        pending.write(bytes, 0, end);
        if (end > 0) {
            objectResponseHandler.onObject(pending.toString(StandardCharsets.UTF_8));
            pending.reset();
        }
        pending.write(bytes, end, bytes.length - end);
    }

    @Override
    protected void onEnd() {
        if (pending.size() > 0) {
            objectResponseHandler.onObject(pending.toString(StandardCharsets.UTF_8));
        }
    }
}
