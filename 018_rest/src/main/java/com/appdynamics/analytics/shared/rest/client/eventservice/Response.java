package com.appdynamics.analytics.shared.rest.client.eventservice;

/**
 * Result of a call, shared by the synchronous and asynchronous forms.
 */
public interface Response<T> {
    public T get();
}
