package com.appdynamics.common.util.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public final class ConcurrencyHelper {

    private ConcurrencyHelper() {
    }

    /**
     * @param nameFormat thread name with "%d" for the thread's number
     */
    public static ThreadFactory newDaemonThreadFactory(String nameFormat) {
        return new ThreadFactoryBuilder().setDaemon(true).setNameFormat(nameFormat).build();
    }

    /**
     * Interrupts the executor's tasks and waits for them to end.
     *
     * @return true if the executor terminated within the wait
     */
    public static boolean stop(ExecutorService executorService, int waitSeconds, Logger log) {
        executorService.shutdownNow();
        try {
            return executorService.awaitTermination(waitSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            log.warn("Interrupted while waiting for the executor to stop");
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Cancels the task, interrupting it, and waits for its run to exit.
     *
     * @return true if it exited within the wait
     */
    public static boolean cancelWithWaitOnExit(ExitTrackableFutureTask<?> task, long waitMillis) {
        task.cancel(true);
        try {
            return task.awaitExit(waitMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
