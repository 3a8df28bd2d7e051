/*
 * Signals that a result field's value could not be cast to the type its column declares, keeping
 * the original ClassCastException as the cause.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;

public class ADQLFieldTypeCoercionException extends ADQLResultParsingException {

  public ADQLFieldTypeCoercionException(String fieldName, EventFieldType expectedFieldType, ClassCastException exception) {
    super(String.format("Unexpected type: fieldName=[%s], expectedFieldType=[%s]", fieldName, expectedFieldType.name()), exception);
  }
}
