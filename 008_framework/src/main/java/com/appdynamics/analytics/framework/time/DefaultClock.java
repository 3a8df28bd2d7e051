/*
 * Shares one system-time Clock through get(); the private constructor blocks other instances.
 */
package com.appdynamics.analytics.framework.time;

public class DefaultClock implements Clock {

  private static final Clock INSTANCE = new DefaultClock();

  public static Clock get() {
    return DefaultClock.INSTANCE;
  }

  @Override
  public long millis() {
    // Wall-clock time, which jumps if the system clock is reset.
    return System.currentTimeMillis();
  }

  private DefaultClock() {};

}
