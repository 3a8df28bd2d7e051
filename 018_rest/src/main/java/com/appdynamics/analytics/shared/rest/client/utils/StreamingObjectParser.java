package com.appdynamics.analytics.shared.rest.client.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads delimited entities one at a time from an underlying stream. Callers should {@link #close()} the parser
 * once done so that no resources leak.
 * @param <T>: type of delimited entity expected
 */
public interface StreamingObjectParser<T> {
    /**
     * @return next object from stream
     */
    T nextObject() throws IOException;

    /**
     * Checks if there are more objects on the stream in the wire format
     * @param output sink for the underlying streams
     * @return true if there are more objects in the response, false otherwise
     */
    boolean hasNext(OutputStream output) throws IOException;

    /**
     * Closes resources
     */
    void close() throws IOException;
}
