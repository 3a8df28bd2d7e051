package com.appdynamics.analytics.framework.adql.parser.generated;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link ADQLParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface ADQLVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link ADQLParser#singleStatement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleStatement(ADQLParser.SingleStatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#sortItems}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSortItems(ADQLParser.SortItemsContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#sortItem}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSortItem(ADQLParser.SortItemContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#query}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQuery(ADQLParser.QueryContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#havingClause}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitHavingClause(ADQLParser.HavingClauseContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#limits}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLimits(ADQLParser.LimitsContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#limit}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLimit(ADQLParser.LimitContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#selectItems}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSelectItems(ADQLParser.SelectItemsContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#setQuantifier}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSetQuantifier(ADQLParser.SetQuantifierContext ctx);
	/**
	 * Visit a {@link ADQLParser.SelectAllNestedContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSelectAllNested(ADQLParser.SelectAllNestedContext ctx);
	/**
	 * Visit a {@link ADQLParser.SelectAllContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSelectAll(ADQLParser.SelectAllContext ctx);
	/**
	 * Visit a {@link ADQLParser.NamedValueExpressionContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNamedValueExpression(ADQLParser.NamedValueExpressionContext ctx);
	/**
	 * Visit a {@link ADQLParser.RelationDefaultContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRelationDefault(ADQLParser.RelationDefaultContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#tableName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTableName(ADQLParser.TableNameContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#expression}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExpression(ADQLParser.ExpressionContext ctx);
	/**
	 * Visit a {@link ADQLParser.LogicalNotContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalNot(ADQLParser.LogicalNotContext ctx);
	/**
	 * Visit a {@link ADQLParser.BooleanDefaultContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanDefault(ADQLParser.BooleanDefaultContext ctx);
	/**
	 * Visit a {@link ADQLParser.LogicalBinaryContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLogicalBinary(ADQLParser.LogicalBinaryContext ctx);
	/**
	 * Visit a {@link ADQLParser.PredicatedContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPredicated(ADQLParser.PredicatedContext ctx);
	/**
	 * Visit a {@link ADQLParser.ComparisonContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparison(ADQLParser.ComparisonContext ctx);
	/**
	 * Visit a {@link ADQLParser.InListContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInList(ADQLParser.InListContext ctx);
	/**
	 * Visit a {@link ADQLParser.BetweenRangeContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetweenRange(ADQLParser.BetweenRangeContext ctx);
	/**
	 * Visit a {@link ADQLParser.LikeContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLike(ADQLParser.LikeContext ctx);
	/**
	 * Visit a {@link ADQLParser.RegexpContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitRegexp(ADQLParser.RegexpContext ctx);
	/**
	 * Visit a {@link ADQLParser.ExistsContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExists(ADQLParser.ExistsContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#betweenInclusiveExclusive}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetweenInclusiveExclusive(ADQLParser.BetweenInclusiveExclusiveContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#between}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBetween(ADQLParser.BetweenContext ctx);
	/**
	 * Visit a {@link ADQLParser.BinaryExpressionContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBinaryExpression(ADQLParser.BinaryExpressionContext ctx);
	/**
	 * Visit a {@link ADQLParser.ValueExpressionDefaultContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitValueExpressionDefault(ADQLParser.ValueExpressionDefaultContext ctx);
	/**
	 * Visit a {@link ADQLParser.UnaryExpressionContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnaryExpression(ADQLParser.UnaryExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#literalValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLiteralValue(ADQLParser.LiteralValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#pairArgument}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPairArgument(ADQLParser.PairArgumentContext ctx);
	/**
	 * Visit a {@link ADQLParser.FunctionCallContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionCall(ADQLParser.FunctionCallContext ctx);
	/**
	 * Visit a {@link ADQLParser.QualifiedNameExpressionContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQualifiedNameExpression(ADQLParser.QualifiedNameExpressionContext ctx);
	/**
	 * Visit a {@link ADQLParser.ParenthesizedExpressionContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParenthesizedExpression(ADQLParser.ParenthesizedExpressionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#function}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunction(ADQLParser.FunctionContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#singleArgument}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleArgument(ADQLParser.SingleArgumentContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#functionName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionName(ADQLParser.FunctionNameContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#comparisonOperator}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitComparisonOperator(ADQLParser.ComparisonOperatorContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#labelReference}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLabelReference(ADQLParser.LabelReferenceContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#labelIdentifierReference}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLabelIdentifierReference(ADQLParser.LabelIdentifierReferenceContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#sinceStatement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSinceStatement(ADQLParser.SinceStatementContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#timeValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitTimeValue(ADQLParser.TimeValueContext ctx);
	/**
	 * Visit a {@link ADQLParser.SingleQuotedStringContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitSingleQuotedString(ADQLParser.SingleQuotedStringContext ctx);
	/**
	 * Visit a {@link ADQLParser.DoubleQuotedStringContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDoubleQuotedString(ADQLParser.DoubleQuotedStringContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#booleanValue}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBooleanValue(ADQLParser.BooleanValueContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#qualifiedName}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitQualifiedName(ADQLParser.QualifiedNameContext ctx);
	/**
	 * Visit a {@link ADQLParser.UnquotedIdentifierContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitUnquotedIdentifier(ADQLParser.UnquotedIdentifierContext ctx);
	/**
	 * Visit a {@link ADQLParser.BackQuotedIdentifierContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBackQuotedIdentifier(ADQLParser.BackQuotedIdentifierContext ctx);
	/**
	 * Visit a {@link ADQLParser.DigitIdentifierContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDigitIdentifier(ADQLParser.DigitIdentifierContext ctx);
	/**
	 * Visit a {@link ADQLParser.DecimalLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDecimalLiteral(ADQLParser.DecimalLiteralContext ctx);
	/**
	 * Visit a {@link ADQLParser.IntegerLiteralContext} parse tree.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIntegerLiteral(ADQLParser.IntegerLiteralContext ctx);
	/**
	 * Visit a parse tree produced by {@link ADQLParser#nullLiteral}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNullLiteral(ADQLParser.NullLiteralContext ctx);
}
