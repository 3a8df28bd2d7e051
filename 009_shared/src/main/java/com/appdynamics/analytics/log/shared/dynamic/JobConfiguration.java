package com.appdynamics.analytics.log.shared.dynamic;

/**
 * What every version of a job file has.
 */
public interface JobConfiguration {

    int getVersion();

    boolean isEnabled();
}
