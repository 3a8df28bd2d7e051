package com.appdynamics.common.util.exception;

import com.google.common.base.Throwables;

public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Throws the throwable as it is when unchecked, else wrapped in a RuntimeException. An interrupt is kept
     * on the thread. Declared to return so that callers can write "throw rethrowAsRuntimeException(e)".
     */
    public static RuntimeException rethrowAsRuntimeException(Throwable t) {
        if (t instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        Throwables.throwIfUnchecked(t);
        throw new RuntimeException(t);
    }
}
