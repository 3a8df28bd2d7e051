/*
 * Keyword argument that keeps the raw constant unchanged. Its extractor accepts every value, so no
 * type error can arise, and returns the constant itself.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

class ConstantReferenceKeywordArgument extends TypedKeywordArgument<ConstantReference> {
  private static final String TYPE_NAME_FOR_ERROR = "reference";
  private static final KeywordValueExtractor<ConstantReference> EXTRACTOR = new KeywordValueExtractor<ConstantReference>() {
    @Override
    protected boolean isValid(ConstantReference value) {
      // Any constant passes, including the null constant used as the funnel health default.
      return true;
    }

    @Override
    protected ConstantReference getValue(ConstantReference value) {
      return value;
    }

    @Override
    protected String getTypeNameForError() {
      return TYPE_NAME_FOR_ERROR;
    }
  };

  private ConstantReferenceKeywordArgument(ConstantReference value, KeywordState isSet) {
    super(value, isSet, EXTRACTOR);
  }

  public static ConstantReferenceKeywordArgument from(ConstantReference value, KeywordState keywordState) {
    return new ConstantReferenceKeywordArgument(value, keywordState);
  }
}
