/*
 * Factory that KeywordArguments uses for keywords whose value stays an untyped constant, such as
 * funnel health.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

class ConstantReferenceKeywordFactory implements KeywordFactory<ConstantReference> {
  @Override
  public TypedKeywordArgument<ConstantReference> fromValue(ConstantReference value, KeywordState keywordState) {
    return ConstantReferenceKeywordArgument.from(value, keywordState);
  }
}
