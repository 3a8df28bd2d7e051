package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Interface for testing if a field name will raise a validation exception for an operation. The name to be validated can be anything the semantically makes sense for
 * a field name. For eg - {@link SchemaValidator#validate(QualifiedName, ValidatorContext)} can be used directly for requests that take only a single name (such as DeleteField)
 * or indirectly for requests that take multiple names as in case of rename, where single name changes can be iteratively delegated to
 * {@link SchemaValidator#validate(QualifiedName, ValidatorContext)} by extracting each field name part from the field tuple name
 */
public interface SchemaValidator {

  /**
   * Rejection is signalled by throwing ADDLValidationException; returning normally means the field
   * passed. ADDLChangeValidator turns that into ADDLInvalidArgumentException.
   */
  void validate(QualifiedName fieldPath, ValidatorContext validatorContext);
}
