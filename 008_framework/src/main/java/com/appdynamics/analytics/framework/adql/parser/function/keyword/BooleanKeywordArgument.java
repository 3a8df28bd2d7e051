/*
 * Keyword argument holding a boolean. Its shared extractor accepts only boolean constants and
 * unwraps them; any other value fails with an error naming "boolean".
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

class BooleanKeywordArgument extends TypedKeywordArgument<Boolean> {
  private static final String TYPE_NAME_FOR_ERROR = "boolean";
  private static final KeywordValueExtractor<Boolean> EXTRACTOR = new KeywordValueExtractor<Boolean>() {
    @Override
    protected boolean isValid(ConstantReference value) {
      return value.isBoolean();
    }

    @Override
    protected Boolean getValue(ConstantReference value) {
      return value.booleanValue();
    }

    @Override
    protected String getTypeNameForError() {
      return TYPE_NAME_FOR_ERROR;
    }
  };

  private BooleanKeywordArgument(ConstantReference value, KeywordState isSet) {
    super(value, isSet, EXTRACTOR);
  }

  /**
   * The constructor is private, so this is the entry point, used by BooleanKeywordFactory.
   */
  public static BooleanKeywordArgument from(ConstantReference value, KeywordState keywordState) {
    return new BooleanKeywordArgument(value, keywordState);
  }
}
