/*
 * Walks every value reference of a parsed query with one visitor: the selected values, the main
 * filter, the having filter and the order-by values. It returns the reference objects it met as
 * the keys of an IdentityHashMap, whose values are null. Keys are compared with ==, so two
 * distinct objects that are equal by equals() remain separate entries. A function or arithmetic
 * reference is entered after its arguments or operands. Filters contribute only the values they
 * test, not themselves.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;

import java.util.IdentityHashMap;

/**
 * Collects, by identity, the value references used in the selects, filter, having filter and order by of a parsed query.
 */
class QueryValueReferences {

  /**
   * Visits selects, then the filter, then the having filter, then the order-by values. All of them
   * feed the same visitor, so the result is one combined identity set.
   */
  static IdentityHashMap<ValueReference, Void> from(ParsedQuery parsedQuery) {
    ExtractorVisitor extractorVisitor = new ExtractorVisitor();
    for (ValueReference valueReference : parsedQuery.getValueReferences()) {
      valueReference.accept(extractorVisitor);
    }
    // The filter is null when the query has none; the having filter is an Optional instead.
    if (parsedQuery.getFilter() != null) {
      parsedQuery.getFilter().accept(extractorVisitor);
    }
    if (parsedQuery.getHavingFilter().isPresent()) {
      parsedQuery.getHavingFilter().get().accept(extractorVisitor);
    }
    for (OrderBy orderBy : parsedQuery.getOrderBy()) {
      orderBy.getValueReference().accept(extractorVisitor);
    }
    return extractorVisitor.references;
  }


  @SuppressWarnings("unused")
  private static class ExtractorVisitor extends EmptyContextValueReferenceVisitor<Void> implements FilterVisitor<Void> {

    /**
     * Used as an identity set: every value is null and only the keys matter.
     */
    private final IdentityHashMap<ValueReference, Void> references = new IdentityHashMap<>();

    public ExtractorVisitor() {
    }

    @Override
    public Void visitFieldReference(FieldReference fieldReference) {
      references.put(fieldReference, null);
      return null;
    }

    /**
     * Only positional arguments are walked, each before the function reference itself is recorded.
     */
    @Override
    public Void visitFunctionReference(FunctionReference functionReference) {
      QueryFunction queryFunction = functionReference.getQueryFunction();
      for (ValueReference argument : queryFunction.getPositionalArguments()) {
        argument.accept(this);
      }
      references.put(functionReference, null);
      return null;
    }

    /**
     * Both operands are recorded before the expression. For a field plus a constant, the entries
     * are the field, the constant and the expression.
     */
    @Override
    public Void visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
      binaryExpressionReference.getLeft().accept(this);
      binaryExpressionReference.getRight().accept(this);
      references.put(binaryExpressionReference, null);
      return null;
    }

    @Override
    public Void visitConstantReference(ConstantReference constantReference) {
      references.put(constantReference, null);
      return null;
    }

    /**
     * The FilterReference wrapper itself is not recorded; only the references found inside its
     * filter are.
     */
    @Override
    public Void visitFilterReference(FilterReference filterReference) {
      filterReference.getFilter().accept(this);
      return null;
    }

    @Override
    public Void visit(AndFilter filter) {
      filter.getLeft().accept(this);
      filter.getRight().accept(this);
      return null;
    }

    /**
     * Only the left side is walked, so nothing else held by the comparison is collected.
     */
    @Override
    public Void visit(CompareFilter filter) {
      filter.getLeftSide().accept(this);
      return null;
    }

    @Override
    public Void visit(ExistsFilter filter) {
      filter.getValueReference().accept(this);
      return null;
    }

    @Override
    public Void visit(LikeFilter filter) {
      filter.getLeftSide().accept(this);
      return null;
    }

    @Override
    public Void visit(ListFilter filter) {
      filter.getLeftSide().accept(this);
      return null;
    }

    /**
     * Negation adds nothing of its own; the inner filter is walked as is.
     */
    @Override
    public Void visit(NotFilter filter) {
      filter.getFilter().accept(this);
      return null;
    }

    @Override
    public Void visit(OrFilter filter) {
      filter.getLeft().accept(this);
      filter.getRight().accept(this);
      return null;
    }

    @Override
    public Void visit(RangeFilter filter) {
      filter.getLeftSide().accept(this);
      return null;
    }

    @Override
    public Void visit(RegExpFilter filter) {
      filter.getLeftSide().accept(this);
      return null;
    }

    /**
     * Nothing is collected from a nested filter or from anything inside it.
     */
    @Override
    public Void visit(NestedFilter filter) {
      return null;
    }
  }
}
