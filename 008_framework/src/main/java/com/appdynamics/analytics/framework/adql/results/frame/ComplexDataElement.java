/*
 * Contract for result arrays and objects: lookup by field name, emptiness, and iteration over the
 * contained elements.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

public interface ComplexDataElement extends DataElement {
  boolean containsField(String fieldName);

  boolean isObjectType();

  boolean isEmpty();

  DataElement getField(String fieldName);

  Iterable<DataElement> elements();
}
