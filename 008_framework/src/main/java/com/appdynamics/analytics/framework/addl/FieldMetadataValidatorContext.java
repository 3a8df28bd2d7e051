/*
 * Answers validator questions about field paths by delegating to the FieldMetadataTree supplied at
 * construction. Both containsFieldPath overloads pass the caller's lookup strategy straight
 * through. isParent always resolves the path case-insensitively and treats an unknown field as an
 * error rather than as a non-parent.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

import java.beans.ConstructorProperties;
import java.util.Optional;

/**
 * Validator context based on the fields in default persistence
 */
class FieldMetadataValidatorContext implements ValidatorContext {

  private final FieldMetadataTree fieldMetadataTree;

  @ConstructorProperties("fieldMetadataTree")
  public FieldMetadataValidatorContext(FieldMetadataTree fieldMetadataTree) {
    this.fieldMetadataTree = fieldMetadataTree;
  }

  /**
   * @throws ADDLInvalidArgumentException if the field is not present in the persistence
   */
  @Override
  public boolean isParent(QualifiedName fieldPath) {
    // The lookup is case-insensitive whatever strategy the caller used, so a path that passed a
    // case-insensitive existence check also resolves here.
    Optional<FieldMetadata> fieldMetadata = fieldMetadataTree.getFieldMetadata(fieldPath, LookupStrategy.CASE_INSENSITIVE);
    if (fieldMetadata.isPresent()) {
      return fieldMetadata.get().hasChildren();
    } else {
      // An unknown path throws instead of returning false, so callers such as
      // FieldChildrenValidator confirm existence first.
      throw new ADDLInvalidArgumentException(String.format("Field [%s] not found in schema", fieldPath));
    }
  }

  @Override
  public boolean containsFieldPath(QualifiedName fieldPath, LookupStrategy lookupStrategy) {
    return fieldMetadataTree.containsFieldPath(fieldPath, lookupStrategy);
  }

  @Override
  public boolean containsFieldPath(QualifiedName parentFieldPath, QualifiedName childFieldName, LookupStrategy lookupStrategy) {
    return fieldMetadataTree.containsFieldPath(parentFieldPath, childFieldName, lookupStrategy);
  }
}
