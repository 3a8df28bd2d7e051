/*
 * Factory that KeywordArguments uses to build boolean keyword arguments from a value and whether
 * it was user-set or defaulted.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

class BooleanKeywordFactory implements KeywordFactory<Boolean> {
  @Override
  public TypedKeywordArgument<Boolean> fromValue(ConstantReference value, KeywordState keywordState) {
    return BooleanKeywordArgument.from(value, keywordState);
  }
}
