package com.appdynamics.analytics.client.common;

/**
 * A client whose service can be checked for liveness.
 */
public interface PingableClient {
    void ping();
}
