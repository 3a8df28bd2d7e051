/*
 * Wraps a Future so callers can read its result through the Response interface without checked
 * exceptions. Both get methods send an ExecutionException's cause through handleExceptions. An
 * IOException cause becomes a ClientException, and a RestException with the configured status
 * yields null. Any other cause is rethrown unchecked. An interrupt while waiting also becomes a
 * ClientException.
 */
package com.appdynamics.analytics.client.common;

import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncResponse<T> implements Future<T>, Response<T> {
    private static final Logger log = LoggerFactory.getLogger(AsyncResponse.class);

    private final Future<T> future;
    /**
     * Status code whose RestException is turned into a null result; it is -1 when no code was set.
     */
    private final int nullResponseForHttpExceptionStatus;
    private final boolean checkForExceptionHttpStatus;

    public AsyncResponse(Future<T> future) {
        this.future = future;
        this.nullResponseForHttpExceptionStatus = -1;
        this.checkForExceptionHttpStatus = false;
    }

    /**
     * The status must be positive. For example, passing 404 makes get return null for a
     * RestException with status 404 instead of throwing.
     */
    public AsyncResponse(Future<T> future, int nullResponseForHttpExceptionStatus) {
        Preconditions.checkArgument(nullResponseForHttpExceptionStatus > 0);
        this.future = future;
        this.nullResponseForHttpExceptionStatus = nullResponseForHttpExceptionStatus;
        this.checkForExceptionHttpStatus = true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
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
    public T get() {
        try {
            T result = future.get();
            // A null result from a cancelled task is reported as a CancellationException rather
            // than returned.
            if (future.isCancelled() && result == null) {
                throw new CancellationException("The task has been cancelled");
            }
            return result;
        } catch (InterruptedException e) {
            throw new ClientException(e);
        } catch (ExecutionException e) {
            return handleExceptions(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit)
            throws TimeoutException {
        try {
            T result = future.get(timeout, unit);
            if (future.isCancelled() && result == null) {
                throw new CancellationException("The task has been cancelled");
            }
            return result;
        } catch (InterruptedException e) {
            throw new ClientException(e);
        } catch (ExecutionException e) {
            return handleExceptions(e);
        }
    }

    /**
     * True only when the second constructor was used and the cause is a RestException with exactly
     * the configured status; a null cause fails the instanceof test.
     */
    private boolean checkIfExceptionIsSuppressed(Throwable cause) {
        if (checkForExceptionHttpStatus && cause != null && cause instanceof RestException) {
            RestException restEx = (RestException) cause;
            return (restEx.getStatusCode() == nullResponseForHttpExceptionStatus);
        }

        return false;
    }

    private T handleExceptions(ExecutionException executionException) {
        Throwable cause = executionException.getCause();
        // IOException is checked before suppression, so it is wrapped even when status suppression
        // is on.
        if (cause instanceof IOException) {
            throw new ClientException(cause);
        }

        if (checkIfExceptionIsSuppressed(cause)) {
            return null;
        }

        // Throwables.propagate rejects null, so a null cause gets its own RuntimeException.
        if (cause == null) {
            throw new RuntimeException("ExecutionException with null cause thrown by httpAsyncClient");
        }

        // Unchecked causes are rethrown as they are, and checked ones are wrapped in a
        // RuntimeException.
        throw Throwables.propagate(cause);
    }
}
