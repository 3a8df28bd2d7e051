/*
 * Converts math-expression parse subtrees into ValueReference trees. Binary operators become
 * BinaryExpressionReference nodes and unary minus becomes an additive inverse. Literals, qualified
 * names and functions are delegated to the shared ADQLQueryParserVisitor, and parentheses pass
 * straight through to the inner expression. Logical operators and predicates are rejected with a
 * parsing error that carries the node's start column.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.arithmetic.MathOperator;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLBaseVisitor;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLParser;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.MathExpressionFactory;

import java.beans.ConstructorProperties;

import org.antlr.v4.runtime.ParserRuleContext;

public class ADQLMathExpressionParserVisitor extends ADQLBaseVisitor<ValueReference>
{
  private final ADQLQueryParserVisitor parserVisitor;

  @Override
  public ValueReference visitBinaryExpression(ADQLParser.BinaryExpressionContext ctx)
  {
    try {
      // Both operands are visited before the operator text is resolved, so operand errors come
      // first.
      return BinaryExpressionReference.from(
          visit(ctx.left),
          visit(ctx.right),
          MathOperator.resolve(ctx.operator.getText())
      );
    }
    catch (ADQLParsingException parsingException) {
      // Each enclosing binary expression overwrites the column, so an error deep inside `a + (b *
      // c)` reports the start column of the outermost binary expression.
      parsingException.setCharPositionInLine(ctx.getStart().getCharPositionInLine());
      throw parsingException;
    }
  }

  @Override
  public ValueReference visitUnaryExpression(ADQLParser.UnaryExpressionContext ctx)
  {
    ValueReference valueReference = visit(ctx.valueExpression());
    switch (ctx.operator.getType()) {
      // unary plus
      case 49:
        return valueReference;
      // unary minus
      case 50:
        // Negation is represented through MathExpressionFactory rather than as a binary node.
        return MathExpressionFactory.additiveInverse(valueReference);
      default:
        throw new ADQLParsingException("Unexpected operator");
    }
  }

  @Override
  public ValueReference visitIntegerLiteral(ADQLParser.IntegerLiteralContext ctx)
  {
    return (ValueReference) parserVisitor.visitIntegerLiteral(ctx);
  }

  @Override
  public ValueReference visitDecimalLiteral(ADQLParser.DecimalLiteralContext ctx)
  {
    return (ValueReference) parserVisitor.visitDecimalLiteral(ctx);
  }

  @Override
  public ValueReference visitQualifiedName(ADQLParser.QualifiedNameContext ctx)
  {
    // The name is visited first, and the result plus the context go to
    // resolveFieldFromQualifiedName to become a field reference.
    return parserVisitor.resolveFieldFromQualifiedName(parserVisitor.visit(ctx), ctx);
  }

  @Override
  public ValueReference visitFunction(ADQLParser.FunctionContext ctx)
  {
    // The cast requires the shared visitor to return a FunctionReference for a function node.
    return (FunctionReference) parserVisitor.visit(ctx);
  }

  @Override
  public ValueReference visitParenthesizedExpression(ADQLParser.ParenthesizedExpressionContext ctx)
  {
    return visit(ctx.expression());
  }

  /**
   * Builds the error with the column where the offending node starts.
   */
  private ADQLParsingException exception(ParserRuleContext ctx)
  {
    throw new ADQLParsingException(
        "Invalid value for math expression",
        ctx.getStart().getCharPositionInLine()
    );
  }

  @Override
  public ValueReference visitLogicalBinary(ADQLParser.LogicalBinaryContext ctx)
  {
    throw exception(ctx);
  }

  @Override
  public ValueReference visitLogicalNot(ADQLParser.LogicalNotContext ctx)
  {
    throw exception(ctx);
  }

  @Override
  public ValueReference visitPredicated(ADQLParser.PredicatedContext ctx)
  {
    // Comparisons and other predicates are not math; a plain value expression goes through default
    // child visiting.
    if (ctx.predicate() != null) {
      throw exception(ctx);
    }
    return super.visitPredicated(ctx);
  }

  @ConstructorProperties("parserVisitor")
  public ADQLMathExpressionParserVisitor(ADQLQueryParserVisitor parserVisitor)
  {
    this.parserVisitor = parserVisitor;
  }
}
