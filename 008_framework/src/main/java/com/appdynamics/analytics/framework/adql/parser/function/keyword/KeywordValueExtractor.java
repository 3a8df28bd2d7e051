/*
 * Template for typed keyword extraction. checkValue tests a constant with isValid; on failure it
 * throws ADQLKeywordParsingException naming the value and getTypeNameForError, otherwise it
 * converts the constant with getValue.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

abstract class KeywordValueExtractor<T> {
  protected abstract boolean isValid(ConstantReference value);
  protected abstract T getValue(ConstantReference value);
  protected abstract String getTypeNameForError();

  protected T checkValue(final ConstantReference value) {
    if (!isValid(value)) {
      throw new ADQLKeywordParsingException(
          String.format("Invalid keyword argument type for value [%s]. [%s] values are required.",
              value.toString(), getTypeNameForError())
      );
    }

    return getValue(value);
  }
}
