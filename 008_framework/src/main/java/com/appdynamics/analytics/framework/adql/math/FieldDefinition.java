package com.appdynamics.analytics.framework.adql.math;

import lombok.Value;

/**
 * What a FieldEvaluator asks its ValueSupplier for: a field path, or the lookup path of a metric
 * result, and whether that result is the count of all events.
 */
@Value
public class FieldDefinition
{
  String fieldPathOrLookup;
  boolean allCount;
}
