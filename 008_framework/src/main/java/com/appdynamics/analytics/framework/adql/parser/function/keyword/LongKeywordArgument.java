/*
 * Keyword argument holding a long. Its extractor accepts any numeric constant and converts it with
 * longValue; non-numeric values fail with an error naming "integer".
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

class LongKeywordArgument extends TypedKeywordArgument<Long> {
  private static final String TYPE_NAME_FOR_ERROR = "integer";
  private static final KeywordValueExtractor<Long> EXTRACTOR = new KeywordValueExtractor<Long>() {
    @Override
    protected boolean isValid(final ConstantReference value) {
      return value.isNumeric();
    }

    @Override
    protected Long getValue(final ConstantReference value) {
      // Non-integer numbers pass isValid, so the long conversion alone decides what a fractional
      // input yields.
      return value.numericValue().longValue();
    }

    @Override
    protected String getTypeNameForError() {
      return TYPE_NAME_FOR_ERROR;
    }
  };

  private LongKeywordArgument(ConstantReference value, KeywordState isSet) {
    super(value, isSet, EXTRACTOR);
  }

  public static LongKeywordArgument from(ConstantReference value, KeywordState keywordState) {
    return new LongKeywordArgument(value, keywordState);
  }
}
