/*
 * Rejects an existing field that has children when the hierarchy policy does not allow children.
 * of hands out one of two shared instances, one per policy outcome. validate first asks the
 * context whether the path exists, and only then whether it is a parent.
 */
package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.LookupStrategy;
import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.addl.exception.ADDLValidationException;
import com.appdynamics.analytics.framework.addl.policies.FieldHierarchyPolicy;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Validates that an existing field has no children when the hierarchy policy does not allow them
 */
public class FieldChildrenValidator implements SchemaValidator {

  private final FieldHierarchyPolicy fieldHierarchyPolicy;

  private static final FieldChildrenValidator ALLOW_CHILDREN_VALIDATOR = new FieldChildrenValidator(FieldHierarchyPolicy.ALLOW_CHILDREN);
  private static final FieldChildrenValidator DISALLOW_CHILDREN_VALIDATOR = new FieldChildrenValidator(FieldHierarchyPolicy.FLAT);

  public static FieldChildrenValidator of(FieldHierarchyPolicy fieldHierarchyPolicy) {
    // Only isAllowChildren decides here, so any policy that allows children maps to the
    // ALLOW_CHILDREN instance.
    return fieldHierarchyPolicy.isAllowChildren() ? ALLOW_CHILDREN_VALIDATOR : DISALLOW_CHILDREN_VALIDATOR;
  }

  private FieldChildrenValidator(FieldHierarchyPolicy fieldHierarchyPolicy) {
    this.fieldHierarchyPolicy = fieldHierarchyPolicy;
  }

  @Override
  public void validate(QualifiedName fieldPath, ValidatorContext validatorContext) {
    // An absent path passes silently. This check must stay ahead of isParent, because
    // FieldMetadataValidatorContext.isParent throws for unknown fields.
    if (!validatorContext.containsFieldPath(fieldPath, LookupStrategy.CASE_INSENSITIVE)) {
      return;
    }

    // The policy test short-circuits, so when children are allowed the context is never asked
    // about children.
    if (!fieldHierarchyPolicy.isAllowChildren() && validatorContext.isParent(fieldPath)) {
      throw new ADDLValidationException(String.format("Field [%s] must not have any children.", fieldPath));
    }
  }
}
