/*
 * Callback that maps one Double value to another Double value.
 */
package com.appdynamics.analytics.framework.adql.results;

public interface DoubleValueResolver {
  Double resolve(Double value);
}
