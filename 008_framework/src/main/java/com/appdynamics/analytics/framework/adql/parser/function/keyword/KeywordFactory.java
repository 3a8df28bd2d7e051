/*
 * Builds a typed keyword argument from a constant and whether it was user-set or defaulted.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

interface KeywordFactory<T> {
  TypedKeywordArgument<T> fromValue(ConstantReference value, KeywordState keywordState);
}
