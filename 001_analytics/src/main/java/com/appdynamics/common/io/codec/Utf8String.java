package com.appdynamics.common.io.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Utf8String {

    private Utf8String() {
    }

    public static Decoder newDecoder() {
        return new Decoder();
    }

    /**
     * Reads a whole stream as UTF-8 text. Keeps its buffer between calls, so one decoder serves one thread.
     */
    public static class Decoder {

        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public String decode(InputStream in) throws IOException {
            buffer.reset();
            in.transferTo(buffer);
            return buffer.toString(StandardCharsets.UTF_8);
        }
    }
}
