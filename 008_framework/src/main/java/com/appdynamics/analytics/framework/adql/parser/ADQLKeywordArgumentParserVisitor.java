/*
 * Recognizes a function argument of the form name = value as a keyword argument.
 * getKeywordArgument first screens the argument context, then walks its boolean expression with a
 * new visitor whose two flags record whether an equals comparison and a name-with-predicate were
 * seen. Only when both flags are set and the name is in QueryConstants.KEYWORD_ARGUMENTS is the
 * argument returned. Resolving names and folding values into constants are delegated to the
 * supplied ADQLQueryParserVisitor; a fresh visitor per call keeps the flags from carrying over
 * between arguments.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLBaseVisitor;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLParser;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.Node;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import java.util.List;
import java.util.Optional;

public class ADQLKeywordArgumentParserVisitor extends ADQLBaseVisitor<Node>
{
  private final ADQLQueryParserVisitor parserVisitor;
  /**
   * Set only in visitComparison, when the operator is =.
   */
  private boolean isEqualsComparison = false;
  /**
   * Set only in visitPredicated, after a qualified name and its value have been read.
   */
  private boolean comparesToField = false;

  public static Optional<KeywordArgument> getKeywordArgument(
      ADQLParser.SingleArgumentContext argumentContext,
      ADQLQueryParserVisitor adqlQueryParserVisitor
  )
  {
    if (!couldBeKeywordArgument(argumentContext)) {
      return Optional.empty();
    }
    final ADQLKeywordArgumentParserVisitor keywordVisitor = new ADQLKeywordArgumentParserVisitor(adqlQueryParserVisitor);
    final ADQLParser.BooleanExpressionContext booleanExpression = argumentContext.expression().booleanExpression();
    Node node = keywordVisitor.visit(booleanExpression);
    if (keywordVisitor.isEqualsComparison && keywordVisitor.comparesToField) {
      // With both flags set, visitPredicated has built a KeywordArgument on this walk.
      KeywordArgument argument = (KeywordArgument) node;
      if (QueryConstants.KEYWORD_ARGUMENTS.contains(argument.getKey())) {
        return Optional.of(argument);
      }
    }
    return Optional.empty();
  }

  @Override
  public Node visitPredicated(ADQLParser.PredicatedContext ctx)
  {
    Node valueExpressionVisit = visit(ctx.valueExpression());
    // A left side that is not a plain name yields the empty argument and leaves comparesToField
    // false, so the caller returns empty.
    if (!(valueExpressionVisit instanceof QualifiedName)) {
      return KeywordArgument.getEmpty();
    }
    QualifiedName key = (QualifiedName) valueExpressionVisit;
    // Visiting the predicate reaches visitComparison, which resolves the right-hand side to a
    // constant and may set isEqualsComparison.
    ConstantReference value = (ConstantReference) visit(ctx.predicate());
    comparesToField = true;
    return new KeywordArgument(key.getNameAsString(), value);
  }

  @Override
  public Node visitQualifiedName(ADQLParser.QualifiedNameContext ctx)
  {
    return parserVisitor.visitQualifiedName(ctx);
  }

  @Override
  public Node visitComparison(ADQLParser.ComparisonContext ctx)
  {
    if (ctx.comparisonOperator().EQUALS() != null) {
      isEqualsComparison = true;
    }

    // The right-hand expression is resolved by the parser visitor, then reduced to a constant
    // value.
    return parserVisitor.evaluateConstantExpression(
        ctx.valueExpression(),
        (ValueReference) parserVisitor.visit(ctx.valueExpression())
    );
  }

  /**
   * The first predicated context must carry a predicate and the argument must have no WHERE; a
   * bare name such as `x` fails because it has no predicate.
   */
  private static boolean couldBeKeywordArgument(ADQLParser.SingleArgumentContext argumentContext)
  {
    if (argumentContext == null) {
      return false;
    }
    List<ADQLParser.PredicatedContext> booleanDefaultContexts
        = argumentContext.expression().booleanExpression().getRuleContexts(ADQLParser.PredicatedContext.class);
    return !booleanDefaultContexts.isEmpty()
           && booleanDefaultContexts.get(0).predicate() != null
           && argumentContext.WHERE() == null;
  }

  private ADQLKeywordArgumentParserVisitor(ADQLQueryParserVisitor parserVisitor)
  {
    this.parserVisitor = parserVisitor;
  }
}
