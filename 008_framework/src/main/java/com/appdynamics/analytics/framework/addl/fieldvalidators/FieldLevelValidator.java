/*
 * Under a flat hierarchy policy, rejects any path for which hasMultiplePaths is true. When
 * children are allowed it accepts every path. The validator context is never consulted. of returns
 * one of two shared instances, chosen by isAllowChildren.
 */
package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.addl.exception.ADDLValidationException;
import com.appdynamics.analytics.framework.addl.policies.FieldHierarchyPolicy;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Validates that a field is a top level field when the hierarchy policy does not allow children
 */
public class FieldLevelValidator implements SchemaValidator {

  private final FieldHierarchyPolicy fieldHierarchyPolicy;

  private static final FieldLevelValidator ALLOW_HIERARCHICAL_FIELD_LEVEL_VALIDATOR = new FieldLevelValidator(FieldHierarchyPolicy.ALLOW_CHILDREN);
  private static final FieldLevelValidator DISALLOW_HIERARCHICAL_FIELD_LEVEL_VALIDATOR = new FieldLevelValidator(FieldHierarchyPolicy.FLAT);

  public static FieldLevelValidator of(FieldHierarchyPolicy fieldHierarchyPolicy) {
    return fieldHierarchyPolicy.isAllowChildren() ? ALLOW_HIERARCHICAL_FIELD_LEVEL_VALIDATOR : DISALLOW_HIERARCHICAL_FIELD_LEVEL_VALIDATOR;
  }

  private FieldLevelValidator(FieldHierarchyPolicy fieldHierarchyPolicy) {
    this.fieldHierarchyPolicy = fieldHierarchyPolicy;
  }

  @Override
  public void validate(QualifiedName fieldPath, ValidatorContext validatorContext) {
    // The result depends only on the policy and the path itself. With children allowed, the path
    // is not inspected at all.
    if (!fieldHierarchyPolicy.isAllowChildren() && fieldPath.hasMultiplePaths()) {
      throw new ADDLValidationException(String.format("Field [%s] must be a top level field", fieldPath));
    }
  }

}
