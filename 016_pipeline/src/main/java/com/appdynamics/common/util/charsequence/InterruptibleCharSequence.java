package com.appdynamics.common.util.charsequence;

import java.util.concurrent.TimeoutException;

/**
 * A CharSequence for regex matching that stops a runaway match: once its thread is interrupted or
 * its deadline has passed, charAt throws a RuntimeException caused by a TimeoutException.
 */
public class InterruptibleCharSequence implements CharSequence {

    private final CharSequence inner;
    private final long deadlineMillis;

    public InterruptibleCharSequence(CharSequence inner, long timeoutMillis) {
        this.inner = inner;
        this.deadlineMillis = System.currentTimeMillis() + timeoutMillis;
    }

    @Override
    public char charAt(int index) {
        if (Thread.currentThread().isInterrupted() || System.currentTimeMillis() > deadlineMillis) {
            throw new RuntimeException(new TimeoutException("Regex matching was stopped on [" + abbreviate() + "]"));
        }
        return inner.charAt(index);
    }

    @Override
    public int length() {
        return inner.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Only matched groups are cut out this way, after the match is done.
        return inner.subSequence(start, end);
    }

    @Override
    public String toString() {
        return inner.toString();
    }

    private String abbreviate() {
        return inner.length() > 100 ? inner.subSequence(0, 100) + "..." : inner.toString();
    }
}
