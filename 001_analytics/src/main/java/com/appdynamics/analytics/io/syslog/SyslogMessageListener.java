package com.appdynamics.analytics.io.syslog;

/**
 * Gets each message that a syslog server receives.
 */
public interface SyslogMessageListener {

    void onMessage(String message);
}
