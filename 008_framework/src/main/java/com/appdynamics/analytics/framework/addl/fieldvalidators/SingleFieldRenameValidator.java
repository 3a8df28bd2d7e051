package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.addl.exception.ADDLValidationException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Ensures that only a single field can be renamed at depth > 1. The parent's path must match exactly for rename to be allowed. In other words nested field movements are not allowed. This is equivalent to the parent
 * path being part of the rename and hence is an illegal request
 */
public class SingleFieldRenameValidator implements FieldTupleValidator {

  @Override
  public void validate(QualifiedName oldFieldPath, QualifiedName newFieldPath, ValidatorContext validatorContext) {
    // The context is unused; isSibling alone decides. A null old path throws NullPointerException
    // instead of a validation error.
    if (!oldFieldPath.isSibling(newFieldPath)) {
      throw new ADDLValidationException(String.format("Illegal request : Cannot rename [%s] to [%s] as only a single field can be renamed in request, and parent paths should match exactly",
          oldFieldPath, newFieldPath));
    }
  }
}
