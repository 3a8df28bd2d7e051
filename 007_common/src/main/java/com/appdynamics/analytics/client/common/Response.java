/*
 * Result contract shared by the synchronous and asynchronous response wrappers.
 */
package com.appdynamics.analytics.client.common;

public interface Response<T> {
    public T get();
}
