/*
 * Records whether a keyword argument came from the caller or from its default; isSet is true only
 * for VALUE_SET.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

enum KeywordState {
  USING_DEFAULT(false),
  VALUE_SET(true);

  private final boolean isSet;

  private KeywordState(boolean isSet) {
    this.isSet = isSet;
  }

  public boolean isSet() {
    return isSet;
  }
}
