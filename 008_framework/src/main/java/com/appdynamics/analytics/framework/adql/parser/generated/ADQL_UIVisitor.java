package com.appdynamics.analytics.framework.adql.parser.generated;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ADQL_UIParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ADQL_UIVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SingleStatementContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleStatement(ADQL_UIParser.SingleStatementContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SortItemsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSortItems(ADQL_UIParser.SortItemsContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SortItemContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSortItem(ADQL_UIParser.SortItemContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.QueryContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuery(ADQL_UIParser.QueryContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.HavingClauseContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitHavingClause(ADQL_UIParser.HavingClauseContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LimitsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLimits(ADQL_UIParser.LimitsContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LimitContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLimit(ADQL_UIParser.LimitContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SelectItemsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSelectItems(ADQL_UIParser.SelectItemsContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SetQuantifierContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSetQuantifier(ADQL_UIParser.SetQuantifierContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SelectAllContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSelectAll(ADQL_UIParser.SelectAllContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.NamedValueExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNamedValueExpression(ADQL_UIParser.NamedValueExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.NamedValueReferenceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNamedValueReference(ADQL_UIParser.NamedValueReferenceContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ValueReferenceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValueReference(ADQL_UIParser.ValueReferenceContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.MathExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMathExpression(ADQL_UIParser.MathExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SinceStatementContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSinceStatement(ADQL_UIParser.SinceStatementContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.TimeValueContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTimeValue(ADQL_UIParser.TimeValueContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BinaryExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBinaryExpression(ADQL_UIParser.BinaryExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ParenthesizedMathExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenthesizedMathExpression(ADQL_UIParser.ParenthesizedMathExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.DecimalConstantContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDecimalConstant(ADQL_UIParser.DecimalConstantContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FieldExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFieldExpression(ADQL_UIParser.FieldExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.IntegerConstantContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntegerConstant(ADQL_UIParser.IntegerConstantContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.UnaryExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnaryExpression(ADQL_UIParser.UnaryExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FunctionExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionExpression(ADQL_UIParser.FunctionExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.RelationDefaultContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationDefault(ADQL_UIParser.RelationDefaultContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.TableReferenceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTableReference(ADQL_UIParser.TableReferenceContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpression(ADQL_UIParser.ExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LogicalNotContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalNot(ADQL_UIParser.LogicalNotContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ParenthesizedExpressionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenthesizedExpression(ADQL_UIParser.ParenthesizedExpressionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BooleanDefaultContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanDefault(ADQL_UIParser.BooleanDefaultContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LogicalBinaryContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalBinary(ADQL_UIParser.LogicalBinaryContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FieldPredicatedContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFieldPredicated(ADQL_UIParser.FieldPredicatedContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FunctionPredicatedContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionPredicated(ADQL_UIParser.FunctionPredicatedContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.MathExpressionPredicatedContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMathExpressionPredicated(ADQL_UIParser.MathExpressionPredicatedContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SingleBooleanLiteralContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleBooleanLiteral(ADQL_UIParser.SingleBooleanLiteralContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ComparisonContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparison(ADQL_UIParser.ComparisonContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.InListContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInList(ADQL_UIParser.InListContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BetweenRangeContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetweenRange(ADQL_UIParser.BetweenRangeContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LikeContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLike(ADQL_UIParser.LikeContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.RegexpContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRegexp(ADQL_UIParser.RegexpContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ExistsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExists(ADQL_UIParser.ExistsContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BetweenContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetween(ADQL_UIParser.BetweenContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BetweenInclusiveExclusiveContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetweenInclusiveExclusive(ADQL_UIParser.BetweenInclusiveExclusiveContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ValueExpressionDefaultContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValueExpressionDefault(ADQL_UIParser.ValueExpressionDefaultContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LiteralValueContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLiteralValue(ADQL_UIParser.LiteralValueContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.MathExpressionPrimaryContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMathExpressionPrimary(ADQL_UIParser.MathExpressionPrimaryContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FunctionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunction(ADQL_UIParser.FunctionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ArgumentsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArguments(ADQL_UIParser.ArgumentsContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ArgumentContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArgument(ADQL_UIParser.ArgumentContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.PredicatedFunctionContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPredicatedFunction(ADQL_UIParser.PredicatedFunctionContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SingleArgumentContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleArgument(ADQL_UIParser.SingleArgumentContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.PairArgumentContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPairArgument(ADQL_UIParser.PairArgumentContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FunctionNameContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionName(ADQL_UIParser.FunctionNameContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.FieldReferenceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFieldReference(ADQL_UIParser.FieldReferenceContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.ComparisonOperatorContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparisonOperator(ADQL_UIParser.ComparisonOperatorContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LabelReferenceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLabelReference(ADQL_UIParser.LabelReferenceContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.LabelIdentifierReferenceContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLabelIdentifierReference(ADQL_UIParser.LabelIdentifierReferenceContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.SingleQuotedStringContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleQuotedString(ADQL_UIParser.SingleQuotedStringContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.DoubleQuotedStringContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDoubleQuotedString(ADQL_UIParser.DoubleQuotedStringContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BooleanValueContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanValue(ADQL_UIParser.BooleanValueContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.QualifiedNameContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQualifiedName(ADQL_UIParser.QualifiedNameContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.UnquotedIdentifierContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnquotedIdentifier(ADQL_UIParser.UnquotedIdentifierContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.BackQuotedIdentifierContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBackQuotedIdentifier(ADQL_UIParser.BackQuotedIdentifierContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.DigitIdentifierContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDigitIdentifier(ADQL_UIParser.DigitIdentifierContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.DecimalLiteralContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDecimalLiteral(ADQL_UIParser.DecimalLiteralContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.IntegerLiteralContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntegerLiteral(ADQL_UIParser.IntegerLiteralContext ctx);
	/**
	 * Visit a parse tree of type {@link ADQL_UIParser.NullLiteralContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNullLiteral(ADQL_UIParser.NullLiteralContext ctx);
}
