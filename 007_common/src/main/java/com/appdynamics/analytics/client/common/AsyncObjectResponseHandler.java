package com.appdynamics.analytics.client.common;

/**
 * Receives the objects of a streamed response one by one, then the outcome of the stream.
 */
public interface AsyncObjectResponseHandler<T> {
    void onObject(T object);

    void complete(Boolean result);

    void failed(Exception ex);
}
