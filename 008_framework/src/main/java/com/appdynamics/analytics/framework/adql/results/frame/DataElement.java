package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

/**
 * A data element for the results. It may be Scalar, Array, Object, or Missing. It may be serialized
 */
public interface DataElement {

  /**
   * Whether the element is a complex element
   */
  boolean isComplex();

  /**
   * Whether this is an array element
   */
  default boolean isArray() {
    return false;
  }

  /**
   * Whether this is a scalar element
   */
  default boolean isScalar() {
    return false;
  }

  /**
   * Whether it's missing
   */
  boolean isMissing();

  /**
   * Writes the value to the given result writer
   */
  void writeValue(ResultWriter writer);

  /**
   * Converts to a complex type for processing
   */
  default ComplexDataElement asArray() {
    // The default throws instead of returning null, so check isArray first.
    throw new ADQLIllegalStateException(String.format("DataElement of type [%s] can't be converted to Array Type", getClass().getSimpleName()));
  }

  /**
   * Converts to a {@link ScalarDataElement}
   */
  default ScalarDataElement asScalarDataElement() {
    // The default throws instead of returning null, so check isScalar first.
    throw new ADQLIllegalStateException(String.format("DataElement of type [%s] can't be converted to ScalarDataElement", getClass().getSimpleName()));
  }

}
