/*
 * Base class for per-function keyword argument sets. It keeps an immutable copy of the user's
 * keyword map and rejects any keyword not among the subclass's default keys. Its helpers turn one
 * keyword into a typed argument, taking the user's value when present and the default otherwise,
 * and tag which one was used. Equality and hash code depend only on the user map and the runtime
 * class.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

public abstract class KeywordArguments {
  public static final BooleanKeywordFactory BOOLEAN_KEYWORD_SUPPLIER = new BooleanKeywordFactory();
  public static final ConstantReferenceKeywordFactory CONSTANT_REFERENCE_KEYWORD_SUPPLIER = new ConstantReferenceKeywordFactory();

  private final Map<String, ConstantReference> keywordArguments;

  protected KeywordArguments(Map<String, ConstantReference> defaultValues,
                             Map<String, ConstantReference> keywordArguments,
                             String functionName) {
    // The copy is made before validation; Guava's ImmutableMap.copyOf throws on null keys or
    // values.
    this.keywordArguments = ImmutableMap.copyOf(keywordArguments);
    validateKeywords(keywordArguments, defaultValues.keySet(), functionName);
  }

  private static void validateKeywords(Map<String, ConstantReference> keywordArguments,
                                       Set<String> allowedArguments,
                                       String functionName) {
    // The first unknown keyword in iteration order stops validation, with an error naming it and
    // the function, for example [foo] for [series].
    for (String keyword : keywordArguments.keySet()) {
      if (!allowedArguments.contains(keyword)) {
        throw new ADQLKeywordParsingException(String.format("Unrecognized keyword argument [%s] for [%s]",
            keyword, functionName));
      }
    }
  }

  protected static TypedKeywordArgument<Boolean> makeBooleanKeywordArgument(
      final String keyword,
      final Map<String, ConstantReference> keywordArguments,
      final Map<String, ConstantReference> defaultValues) {
    return makeKeywordArgument(keyword, keywordArguments, defaultValues, BOOLEAN_KEYWORD_SUPPLIER);
  }

  protected static TypedKeywordArgument<ConstantReference> makeConstantReferenceKeywordArgument(
      final String keyword,
      final Map<String, ConstantReference> keywordArguments,
      final Map<String, ConstantReference> defaultValues) {
    return makeKeywordArgument(keyword, keywordArguments, defaultValues, CONSTANT_REFERENCE_KEYWORD_SUPPLIER);
  }

  private static <T> TypedKeywordArgument<T> makeKeywordArgument(
      final String keyword,
      final Map<String, ConstantReference> keywordArguments,
      final Map<String, ConstantReference> defaultValues,
      final KeywordFactory<T> supplier) {
    // Presence, not value, decides the state: a keyword given explicitly counts as set even if it
    // equals its default. A keyword missing from both maps passes null to the factory.
    if (!keywordArguments.containsKey(keyword)) {
      return supplier.fromValue(defaultValues.get(keyword), KeywordState.USING_DEFAULT);
    }

    return supplier.fromValue(keywordArguments.get(keyword), KeywordState.VALUE_SET);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    KeywordArguments that = (KeywordArguments) other;

    // Only the user-supplied map is compared, since the typed values are all derived from it and
    // the defaults.
    return keywordArguments.equals(that.keywordArguments);
  }

  @Override
  public int hashCode() {
    return keywordArguments.hashCode();
  }

  public Map<String, ConstantReference> getKeywordArguments() {
    return keywordArguments;
  }
}
