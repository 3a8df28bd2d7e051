/*
 * Describes one aggregation bucket by its document count, key text and typed value.
 */
package com.appdynamics.analytics.framework.adql.results;

public interface BucketInfo {

  Object getTypedValue();

  long getDocCount();
  String getBucketKeyAsString();
}
