/*
 * Regroups the parts of qualified names so that each group matches a field name defined at
 * successive nesting levels of a query schema. The constructor computes, once, a map from each
 * given original name to its regrouped form. inferConcatenatedNames looks a name up there and
 * returns the input unchanged if it was not among the originals. For example, with parts a, b, c,
 * if level 0 holds a field named by the joined string of a and b, the result has two parts: that
 * joined string, then c at level 1.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemaBasedQualifiedNameConcatenator {

  private final Map<QualifiedName, QualifiedName> modifiedNames;

  public SchemaBasedQualifiedNameConcatenator(QuerySchema querySchema,
                                              Iterable<QualifiedName> originalNames) {
    Preconditions.checkNotNull(querySchema);
    modifiedNames = result(querySchema, originalNames);
  }

  public QualifiedName inferConcatenatedNames(QualifiedName input) {
    return modifiedNames.getOrDefault(input, input);
  }

  private static Map<QualifiedName, QualifiedName> result(QuerySchema querySchema,
                                                          Iterable<QualifiedName> originalNames) {
    // Field names are grouped by nesting level. The copy into an immutable SetMultimap gives a
    // fixed lookup in which get(level) returns an empty set for levels with no fields.
    Multimap<Integer, String> multimap = Multimaps.transformValues(querySchema.fieldMetadataByLevel(), FieldMetadata::getFieldName);
    SetMultimap<Integer, String> fieldsByLevel = ImmutableSetMultimap.copyOf(multimap);
    Map<QualifiedName, QualifiedName> result = new HashMap<>();
    for (QualifiedName originalName : originalNames) {
      QualifiedName modifiedName = findModifiedName(originalName, fieldsByLevel);
      result.put(originalName, modifiedName);
    }
    return ImmutableMap.copyOf(result);
  }

  private static QualifiedName findModifiedName(QualifiedName originalName,
                                                SetMultimap<Integer, String> fieldsByLevel) {
    int level = 0;
    int namesUsed = 0;
    List<String> resultNameParts = new ArrayList<>();
    // Each pass takes the shortest prefix of the remaining parts that names a field at the current
    // level. It joins that prefix into one part and moves one level deeper.
    while (originalName.numNameParts() > namesUsed) {
      QualifiedName remainingName = originalName.subList(namesUsed);
      int numberToConcat = numberToConcat(remainingName, fieldsByLevel.get(level));
      resultNameParts.add(remainingName.subList(0, numberToConcat).getNameAsString());
      namesUsed = namesUsed + numberToConcat;
      level = level + 1;
    }
    return QualifiedName.of(resultNameParts);
  }

  /**
   * Grows the candidate prefix one part at a time until it matches a field or the parts run out.
   * If nothing matches, it returns 1 so the next part passes through alone. For example, with
   * parts x, y and no matching field, x is kept as its own part.
   */
  private static int numberToConcat(QualifiedName remainder, Set<String> fields) {
    int numberToConcat = 0;
    QualifiedName candidate = QualifiedName.empty();
    while (!fields.contains(candidate.getNameAsString())
        && remainder.numNameParts() > numberToConcat) {
      numberToConcat++;
      candidate = remainder.subList(0, numberToConcat);
    }
    if (fields.contains(candidate.getNameAsString())) {
      return numberToConcat;
    } else {
      return 1;
    }

  }
}
