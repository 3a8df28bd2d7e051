package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.google.common.base.Optional;

import java.util.List;

/**
 * An efficient case-insensitive look up data structure for field metadata with the names
 * of the fields stored as fully qualified name.
 *
 * Intentionally package private for limiting access to this data structure
 */
class FieldMetadataLookup {

  private CaseInsensitiveFieldMetadataMap caseInsensitiveFieldMetadataMap = new CaseInsensitiveFieldMetadataMap();

  /**
   * Adds the {@code fieldMetadata} to the look up data structure
   *
   * @param fieldMetadata
   * @throws ADDLInvalidArgumentException if the field already exists
   */
  void addFieldMetadata(FieldMetadata fieldMetadata) {
    // The duplicate check is case-insensitive, so "Foo" is rejected when "foo" already exists.
    if (!caseInsensitiveFieldMetadataMap.containsKey(fieldMetadata.qualifiedNamePart())) {
      caseInsensitiveFieldMetadataMap.put(fieldMetadata.qualifiedNamePart(), fieldMetadata);
    } else {
      throw new ADDLInvalidArgumentException(String.format("Field named [%s] already exists in schema. Can't add duplicate field", fieldMetadata.getFieldName()));
    }
  }

  /**
   * Retrieves the field metadata for field {@code fieldName}
   *
   * @param fieldName
   * @param lookupStrategy case sensitivity to match fields on
   * @return field metadata corresponding to {@code fieldName}, guava optional absent if the lookup fails
   */
  Optional<FieldMetadata> getFieldMetadata(QualifiedName fieldName, LookupStrategy lookupStrategy) {
    FieldMetadata fieldMetadata = caseInsensitiveFieldMetadataMap.get(fieldName);
    FieldMetadata resultFieldMetadata = null;
    // The map finds candidates case-insensitively; the strategy then compares the stored
    // original-case name with the requested one, so a hit in the map can still yield absent.
    if (fieldMetadata != null && lookupStrategy.isEqual(fieldMetadata.qualifiedNamePart(), fieldName)) {
      resultFieldMetadata = fieldMetadata;
    }
    return Optional.fromNullable(resultFieldMetadata);
  }

  void clear() {
    caseInsensitiveFieldMetadataMap.clear();
  }

  boolean isEmpty() {
    return caseInsensitiveFieldMetadataMap.isEmpty();
  }

  /**
   * After freezing, addFieldMetadata, deleteFieldMetadata and clear throw instead of changing the
   * lookup.
   */
  void freezeValues() {
    caseInsensitiveFieldMetadataMap.freezeValues();
  }

  List<FieldMetadata> values() {
    return caseInsensitiveFieldMetadataMap.values();
  }

  /**
   * Deleting an absent name does nothing until the lookup is frozen.
   */
  void deleteFieldMetadata(QualifiedName fieldName) {
    caseInsensitiveFieldMetadataMap.remove(fieldName);
  }

  public FieldMetadataLookup() {
  }
}
