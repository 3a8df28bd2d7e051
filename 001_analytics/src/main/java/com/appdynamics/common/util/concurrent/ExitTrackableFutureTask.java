package com.appdynamics.common.util.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A FutureTask whose exit from run can be awaited, also after it was cancelled while running.
 */
public class ExitTrackableFutureTask<V> extends FutureTask<V> {

    private final AtomicBoolean entered = new AtomicBoolean();
    private final CountDownLatch exited = new CountDownLatch(1);

    public ExitTrackableFutureTask(Runnable runnable, V result) {
        super(runnable, result);
    }

    @Override
    public void run() {
        if (!entered.compareAndSet(false, true)) {
            return;
        }
        try {
            super.run();
        } finally {
            exited.countDown();
        }
    }

    /**
     * True once run has returned, or at once when it never began (it then never will).
     */
    public boolean awaitExit(long millis) throws InterruptedException {
        if (entered.compareAndSet(false, true)) {
            exited.countDown();
        }
        return exited.await(millis, TimeUnit.MILLISECONDS);
    }
}
