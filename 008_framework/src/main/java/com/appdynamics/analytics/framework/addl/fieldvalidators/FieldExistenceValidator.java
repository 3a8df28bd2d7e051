/*
 * Compares a path's presence in the validator context with an expected presence, using a chosen
 * case strategy. of returns one of four shared instances, covering both strategies for each
 * expectation. validate throws ADDLValidationException when the path is null or when
 * containsFieldPath disagrees with the expectation.
 */
package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.LookupStrategy;
import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.addl.exception.ADDLValidationException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Validates that a field is present/absent in schema definition depending on policy
 */
public class FieldExistenceValidator implements SchemaValidator {

  private final LookupStrategy lookupStrategy;
  private final boolean shouldFieldExist;

  private static final FieldExistenceValidator CASE_SENSITIVE_FIELD_SHOULD_EXIST = new FieldExistenceValidator(LookupStrategy.CASE_SENSITIVE, true);
  private static final FieldExistenceValidator CASE_SENSITIVE_FIELD_SHOULD_NOT_EXIST = new FieldExistenceValidator(LookupStrategy.CASE_SENSITIVE, false);
  private static final FieldExistenceValidator CASE_INSENSITIVE_FIELD_SHOULD_EXIST = new FieldExistenceValidator(LookupStrategy.CASE_INSENSITIVE, true);
  private static final FieldExistenceValidator CASE_INSENSITIVE_FIELD_SHOULD_NOT_EXIST = new FieldExistenceValidator(LookupStrategy.CASE_INSENSITIVE, false);


  public static FieldExistenceValidator of(LookupStrategy lookupStrategy, boolean shouldFieldExist) {
    // Any strategy other than CASE_SENSITIVE falls through to the case-insensitive instances.
    return lookupStrategy.equals(LookupStrategy.CASE_SENSITIVE) ? shouldFieldExist ? CASE_SENSITIVE_FIELD_SHOULD_EXIST : CASE_SENSITIVE_FIELD_SHOULD_NOT_EXIST
        : shouldFieldExist ? CASE_INSENSITIVE_FIELD_SHOULD_EXIST : CASE_INSENSITIVE_FIELD_SHOULD_NOT_EXIST;
  }

  private FieldExistenceValidator(LookupStrategy lookupStrategy, boolean shouldFieldExist) {
    this.lookupStrategy = lookupStrategy;
    this.shouldFieldExist = shouldFieldExist;
  }

  @Override
  public void validate(QualifiedName fieldPath, ValidatorContext validatorContext) {
    // Rejected before the context is consulted, so the context never receives a null path.
    if (fieldPath == null) {
      throw new ADDLValidationException("Field name to be validated on is null");
    }

    // For example, with shouldFieldExist false and the path found, false != true throws. The first
    // placeholder gets " not" and the second gets "", giving "Field [x] was not expected to be
    // present but was present".
    if (shouldFieldExist != validatorContext.containsFieldPath(fieldPath, lookupStrategy)) {
      throw new ADDLValidationException(String.format("Field [%s] was%s expected to be present but was%s present",
          fieldPath, shouldFieldExist ? "" : " not", !shouldFieldExist ? "" : " not"));
    }
  }
}
