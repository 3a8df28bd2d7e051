/*
 * Wraps the future of a request that runs elsewhere and keeps the request itself, so that cancel
 * stops the HTTP exchange and not just the wait for it. All other calls go straight to the wrapped
 * future.
 */
package com.appdynamics.analytics.client.common;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request's future whose cancel also aborts the request.
 */
public class RequestCancellableFuture<T> implements Future<T> {
    private final Future<T> future;
    private final HttpUriRequest request;

    public RequestCancellableFuture(Future<T> future, HttpUriRequest request) {
        this.future = future;
        this.request = request;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The abort comes first and runs every time, even when the future is already done and its
        // cancel returns false.
        request.abort();
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
