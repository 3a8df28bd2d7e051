/*
 * Supplies a default for every ADQL parse-tree visit method: each one delegates to ANTLR's
 * visitChildren, which visits the node's children in order and folds their results with
 * aggregateResult. By default that fold keeps the last child's result, and a node with no children
 * yields defaultResult, which is null. A subclass overrides only the rules it cares about and can
 * still descend through the others. For example, a visitor that overrides only visitIntegerLiteral
 * can be applied to a whole singleStatement tree. The unhandled rules pass control down to their
 * children, and each one returns whatever its last child returned.
 */
package com.appdynamics.analytics.framework.adql.parser.generated;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Overriding visitChildren, aggregateResult or defaultResult in a subclass changes the fallback
 * for every method below at once. Overriding a single visit method changes only that rule, and
 * that rule's children are not visited unless the override calls visitChildren itself.
 */
public class ADQLBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements ADQLVisitor<T> {
	/** {@inheritDoc} */
	@Override public T visitSingleStatement(ADQLParser.SingleStatementContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSortItems(ADQLParser.SortItemsContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSortItem(ADQLParser.SortItemContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitQuery(ADQLParser.QueryContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitHavingClause(ADQLParser.HavingClauseContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLimits(ADQLParser.LimitsContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLimit(ADQLParser.LimitContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSelectItems(ADQLParser.SelectItemsContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSetQuantifier(ADQLParser.SetQuantifierContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSelectAllNested(ADQLParser.SelectAllNestedContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSelectAll(ADQLParser.SelectAllContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitNamedValueExpression(ADQLParser.NamedValueExpressionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitRelationDefault(ADQLParser.RelationDefaultContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitTableName(ADQLParser.TableNameContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitExpression(ADQLParser.ExpressionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLogicalNot(ADQLParser.LogicalNotContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBooleanDefault(ADQLParser.BooleanDefaultContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLogicalBinary(ADQLParser.LogicalBinaryContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitPredicated(ADQLParser.PredicatedContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitComparison(ADQLParser.ComparisonContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitInList(ADQLParser.InListContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBetweenRange(ADQLParser.BetweenRangeContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLike(ADQLParser.LikeContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitRegexp(ADQLParser.RegexpContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitExists(ADQLParser.ExistsContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBetweenInclusiveExclusive(ADQLParser.BetweenInclusiveExclusiveContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBetween(ADQLParser.BetweenContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBinaryExpression(ADQLParser.BinaryExpressionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitValueExpressionDefault(ADQLParser.ValueExpressionDefaultContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitUnaryExpression(ADQLParser.UnaryExpressionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLiteralValue(ADQLParser.LiteralValueContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitPairArgument(ADQLParser.PairArgumentContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitFunctionCall(ADQLParser.FunctionCallContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitQualifiedNameExpression(ADQLParser.QualifiedNameExpressionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitParenthesizedExpression(ADQLParser.ParenthesizedExpressionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitFunction(ADQLParser.FunctionContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSingleArgument(ADQLParser.SingleArgumentContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitFunctionName(ADQLParser.FunctionNameContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitComparisonOperator(ADQLParser.ComparisonOperatorContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLabelReference(ADQLParser.LabelReferenceContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitLabelIdentifierReference(ADQLParser.LabelIdentifierReferenceContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSinceStatement(ADQLParser.SinceStatementContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitTimeValue(ADQLParser.TimeValueContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitSingleQuotedString(ADQLParser.SingleQuotedStringContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitDoubleQuotedString(ADQLParser.DoubleQuotedStringContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBooleanValue(ADQLParser.BooleanValueContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitQualifiedName(ADQLParser.QualifiedNameContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitUnquotedIdentifier(ADQLParser.UnquotedIdentifierContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitBackQuotedIdentifier(ADQLParser.BackQuotedIdentifierContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitDigitIdentifier(ADQLParser.DigitIdentifierContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitDecimalLiteral(ADQLParser.DecimalLiteralContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitIntegerLiteral(ADQLParser.IntegerLiteralContext ctx) { return visitChildren(ctx); }
	/** {@inheritDoc} */
	@Override public T visitNullLiteral(ADQLParser.NullLiteralContext ctx) { return visitChildren(ctx); }
}
