/*
 * Supplies the numeric value for a field definition and its metadata, or empty when there is none.
 */
package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;

import java.util.Optional;

public interface ValueSupplier
{
  Optional<Number> get(FieldDefinition fieldDefinition, ReadOnlyFieldMetadata readOnlyFieldMetadata);
}
