package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A case insensitive data structure for efficient lookup and storage of field metadata. Internally it makes the names of the field lowercase, while preserving
 * the original case in the stored field
 */
public class CaseInsensitiveFieldMetadataMap {

  private Map<QualifiedName, FieldMetadata> children = new LinkedHashMap<>();
  /**
   * Clears underlying map completely
   */
  public void clear() {
    children.clear();
  }

  public FieldMetadata get(QualifiedName fieldName) {
    return children.get(toLowerCase(fieldName));
  }

  public void put(QualifiedName fieldName, FieldMetadata fieldMetadata) {
    // A name differing only in case replaces the existing entry.
    children.put(toLowerCase(fieldName), fieldMetadata);
  }

  public boolean containsKey(QualifiedName fieldName) {
    return children.containsKey(toLowerCase(fieldName));
  }

  public boolean isEmpty() {
    return children.isEmpty();
  }

  public List<FieldMetadata> values() {
    return ImmutableList.copyOf(children.values());
  }

  void freezeValues() {
    // Swaps in an immutable copy that keeps insertion order; any later put, remove or clear throws
    // UnsupportedOperationException, and Guava rejects null values here.
    children = ImmutableMap.copyOf(children);
  }

  void remove(QualifiedName fieldName) {
    children.remove(toLowerCase(fieldName));
  }

  private static QualifiedName toLowerCase(QualifiedName name) {
    // Locale.US keeps lowercasing independent of the default locale, so the same name always gives
    // the same key. Only keys are lowered; stored metadata keeps its original case.
    List<String> lowerCaseNames = name.getNames().stream().map(namePart -> namePart.toLowerCase(Locale.US)).collect(Collectors.toList());
    return QualifiedName.of(lowerCaseNames);
  }
}
