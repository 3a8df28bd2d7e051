package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Context object for the validators
 */
public interface ValidatorContext {

  /**
   * Returns if a field is a parent of some other field
   *
   * @param fieldPath the field whose children are to be investigated
   */
  boolean isParent(QualifiedName fieldPath);

  /**
   * Returns whether or not the field {@code fieldPath} is present in the context
   *
   * @param fieldPath  the field to be checked
   */
  boolean containsFieldPath(QualifiedName fieldPath, LookupStrategy lookupStrategy);

  /**
   * Returns whether or not {@code childFieldName} is present under {@code parentFieldPath}
   *
   * @param parentFieldPath
   * @param childFieldName
   */
  boolean containsFieldPath(QualifiedName parentFieldPath, QualifiedName childFieldName, LookupStrategy lookupStrategy);


}
