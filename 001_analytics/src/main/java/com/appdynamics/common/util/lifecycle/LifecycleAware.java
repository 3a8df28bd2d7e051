/*
 * Start and stop hooks that LifecycleInjector calls on injected objects.
 */
package com.appdynamics.common.util.lifecycle;

public interface LifecycleAware {

    void start();

    void stop();
}
