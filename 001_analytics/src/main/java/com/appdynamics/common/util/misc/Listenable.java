package com.appdynamics.common.util.misc;

/**
 * Something that hands what it receives to one listener.
 */
public interface Listenable<L> {

    L getListener();

    void setListener(L listener);

    /**
     * Sets the new listener only if the current one is the expected one.
     */
    boolean compareAndSetListener(L expectedListener, L newListener);
}
