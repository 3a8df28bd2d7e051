/*
 * Runs a Callable lazily on the first get, at most once. Later calls, or a response built without
 * a task, return null, and checked exceptions from the task are rethrown unchecked.
 */
package com.appdynamics.analytics.client.common;

import com.google.common.base.Throwables;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncResponse<T> implements Response<T> {
    private final Callable<T> task;
    private final AtomicBoolean done;

    public SyncResponse(Callable<T> task) {
        this.task = task;
        this.done = new AtomicBoolean(false);
    }
    public SyncResponse() {
        this(null);
    }

    @Override
    public T get() {
        // compareAndSet lets only one caller run the task, even across threads.
        if (task != null && done.compareAndSet(false, true)) {
            try {
                return task.call();
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
        } else {
            // No task, or it has already been run once.
            return null;
        }
    }
}
