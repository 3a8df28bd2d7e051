/*
 * Builds one FieldDefinition from the field path or lookup and the all-count flag at construction.
 * On each evaluation it hands that definition and the field metadata to whatever ValueSupplier is
 * passed in. The supplier alone decides the value, or whether it is empty.
 */
package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;

import java.util.Optional;

import lombok.Getter;

/**
 * Reads one field, or one metric result by its lookup path, from the ValueSupplier.
 */
public class FieldEvaluator implements MathExpressionEvaluator
{
  private final FieldDefinition fieldDefinition;
  @Getter
  private final EventFieldType outputFieldType;
  private final FieldMetadata fieldMetadata;

  public FieldEvaluator(String fieldName, EventFieldType outputFieldType, FieldMetadata fieldMetadata)
  {
    // A plain field name is never the count of all events, so the flag is false.
    this(fieldName, outputFieldType, false, fieldMetadata);
  }

  public FieldEvaluator(String fieldPathOrLookup, EventFieldType outputFieldType, boolean isAllCount,
                        FieldMetadata fieldMetadata)
  {
    this.fieldDefinition = new FieldDefinition(fieldPathOrLookup, isAllCount);
    this.outputFieldType = outputFieldType;
    this.fieldMetadata = fieldMetadata;
  }

  @Override
  public Optional<Number> getValue(ValueSupplier valueSupplier)
  {
    return valueSupplier.get(fieldDefinition, fieldMetadata);
  }
}
