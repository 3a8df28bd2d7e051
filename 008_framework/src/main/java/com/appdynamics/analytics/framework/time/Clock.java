/*
 * Supplies the current time in milliseconds through an interface, so implementations can differ.
 */
package com.appdynamics.analytics.framework.time;

public interface Clock {
  long millis();
}
