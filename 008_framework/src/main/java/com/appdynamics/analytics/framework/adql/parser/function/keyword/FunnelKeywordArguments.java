/*
 * Validates and exposes three keyword arguments: showHealth, showAbandoners and health. The from
 * method resolves each keyword against the supplied map or its default. The constructor then
 * checks keyword names through the base class and enforces the allowed combinations:
 * showAbandoners excludes both showHealth and an explicitly given health, and health requires
 * showHealth.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class FunnelKeywordArguments extends KeywordArguments {
  /**
   * These keys are also the only allowed keyword names. Health defaults to the null constant and
   * both flags default to false.
   */
  private static final Map<String, ConstantReference> DEFAULT_VALUES = ImmutableMap.of(
      "health", ConstantReference.forNull(),
      "showHealth", ConstantReference.forFalse(),
      "showAbandoners", ConstantReference.forFalse()
  );

  private final TypedKeywordArgument<Boolean> showHealth;
  private final TypedKeywordArgument<Boolean> showAbandoners;
  private final TypedKeywordArgument<ConstantReference> health;

  private FunnelKeywordArguments(Map<String, ConstantReference> keywordArguments,
                                 TypedKeywordArgument<Boolean> showHealth,
                                 TypedKeywordArgument<Boolean> showAbandoners,
                                 TypedKeywordArgument<ConstantReference> health) {
    // Unknown keywords are reported under the function name "series".
    super(DEFAULT_VALUES, keywordArguments, "series");
    this.health = health;
    this.showHealth = showHealth;
    this.showAbandoners = showAbandoners;
    if (showAbandoners.getValue()) {
      if (showHealth.getValue()) {
        throw new ADQLKeywordParsingException("\"showHealth\" & \"showAbandoners\" cannot be used together");
      }
      // isSet reflects whether the user passed health at all, even with a null value; the default
      // never counts.
      if (health.isSet()) {
        throw new ADQLKeywordParsingException("\"showAbandoners\" & \"health\" cannot be used together");
      }
    }

    if (health.isSet()) {
      if (!showHealth.getValue()) {
        throw new ADQLKeywordParsingException("\"health\" must be used with \"showHealth\"");
      }
    }
  }

  public static FunnelKeywordArguments from(Map<String, ConstantReference> keywordArguments) {
    final TypedKeywordArgument<Boolean> showHealth = makeBooleanKeywordArgument(
        "showHealth", keywordArguments, DEFAULT_VALUES
    );
    final TypedKeywordArgument<Boolean> showAbandoners = makeBooleanKeywordArgument(
        "showAbandoners", keywordArguments, DEFAULT_VALUES
    );
    final TypedKeywordArgument<ConstantReference> health = makeConstantReferenceKeywordArgument(
        "health", keywordArguments, DEFAULT_VALUES
    );
    return new FunnelKeywordArguments(keywordArguments, showHealth, showAbandoners, health);
  }

  public Optional<ConstantReference> health() {
    // Absent unless the user supplied health explicitly, whatever its value.
    return health.isSet() ? Optional.of(health.getValue()) : Optional.<ConstantReference>absent();
  }

  /**
   * If true, then show health in the series
   */
  public boolean isShowHealth() {
    return showHealth.getValue();
  }

  /**
   * If true, then show abandoners in the series
   */
  public boolean isShowAbandoners() {
    return showAbandoners.getValue();
  }
}
