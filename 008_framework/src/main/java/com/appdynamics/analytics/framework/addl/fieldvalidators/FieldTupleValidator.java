package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Interface for testing if a tuple of field names will raise a validation exception.
 */
public interface FieldTupleValidator {
  /**
   * Rejection is signalled by throwing ADDLValidationException; returning normally means the old
   * and new paths passed.
   */
  void validate(QualifiedName oldFieldPath, QualifiedName newFieldPath, ValidatorContext validatorContext);
}
