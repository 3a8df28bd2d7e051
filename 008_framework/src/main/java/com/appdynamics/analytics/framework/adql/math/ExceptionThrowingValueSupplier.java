/*
 * A stateless singleton whose get always throws ADQLIllegalStateException naming the requested
 * field path or lookup. An evaluator given this supplier fails on its first field read instead of
 * returning empty.
 */
package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

import java.util.Optional;

/**
 * The supplier for constant expressions, which read no field: any read is a fault.
 */
public class ExceptionThrowingValueSupplier implements ValueSupplier
{
  private static final ExceptionThrowingValueSupplier INSTANCE = new ExceptionThrowingValueSupplier();

  /**
   * Private so that the object from getInstance is the only one; it has no state, so sharing it is
   * harmless.
   */
  private ExceptionThrowingValueSupplier() {}

  public static ExceptionThrowingValueSupplier getInstance()
  {
    return INSTANCE;
  }

  @Override
  public Optional<Number> get(FieldDefinition fieldDefinition, ReadOnlyFieldMetadata readOnlyFieldMetadata)
  {
    throw new ADQLIllegalStateException(
        String.format("A constant expression can't read field [%s]", fieldDefinition.getFieldPathOrLookup()));
  }
}
