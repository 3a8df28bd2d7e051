/*
 * Base for visitors that rebuild value references, returning a replacement for each reference they
 * visit. replace() caches each result by the original object in a caller-supplied identity map, so
 * the same object always maps to the same replacement. Expressions are rebuilt from their visited
 * operands, constants are returned as they are, and filter references are rebuilt through
 * FilterFieldReplacement using this visitor.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;

import java.util.IdentityHashMap;

/**
 * Base visitor for replacing value references, caching each replacement by identity.
 */
abstract class ValueReferenceReplacementVisitor extends EmptyContextValueReferenceVisitor<ValueReference> {

  /**
   * Supplied by the caller, so entries outlive a single visit and may be shared with whoever
   * created the map.
   */
  final IdentityHashMap<ValueReference, ValueReference> replacementReferences;

  ValueReferenceReplacementVisitor(IdentityHashMap<ValueReference, ValueReference> replacementReferences) {
    this.replacementReferences = replacementReferences;
  }

  public ValueReference replace(ValueReference oldReference) {
    // The visitor runs only the first time a given object is seen. Later calls return the cached
    // replacement.
    return replacementReferences.computeIfAbsent(oldReference, reference -> reference.accept(this));
  }

  @Override
  public ValueReference visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
    // Operands are visited with accept rather than replace, so they bypass the cache.
    BinaryExpressionReference newExpressionReference = BinaryExpressionReference.from(
        binaryExpressionReference.getLeft().accept(this),
        binaryExpressionReference.getRight().accept(this),
        binaryExpressionReference.getMathOperator());
    // Copies the original's source position, when it has one, onto the rebuilt expression.
    if (binaryExpressionReference.getQueryInputContext().isPresent()) {
      return newExpressionReference.withQueryInputContext(binaryExpressionReference.getQueryInputContext().get());
    }
    return newExpressionReference;

  }

  @Override
  public ValueReference visitConstantReference(ConstantReference constantReference) {
    return constantReference;
  }

  @Override
  public ValueReference visitFilterReference(FilterReference filterReference) {
    // A missing input context falls back to the empty context. The filter's fields are replaced by
    // this same visitor.
    return new FilterReference(filterReference.getQueryInputContext().or(QueryInputContext.empty()),
                               FilterFieldReplacement.replaceFilterFields(filterReference.getFilter(), this));
  }
}
