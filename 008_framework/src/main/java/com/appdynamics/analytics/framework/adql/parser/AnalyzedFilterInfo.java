/*
 * Immutable holder for three flags describing which kinds of conditions a filter tree contains;
 * FilterAnalyzerVisitor builds one when its traversal finishes, and callers read it through the
 * boolean getters.
 */
package com.appdynamics.analytics.framework.adql.parser;

import java.beans.ConstructorProperties;

public class AnalyzedFilterInfo {
    private final boolean containsWildcard;
    private final boolean containsRegexp;
    private final boolean containsMetricExpression;

    /**
     * The java.beans annotation records the constructor parameter names, so libraries that read it
     * can map the three properties back to constructor arguments.
     */
    @ConstructorProperties({"containsWildcard", "containsRegexp", "containsMetricExpression" })
    public AnalyzedFilterInfo(final boolean containsWildcard,
                              final boolean containsRegexp,
                              final boolean containsMetricExpression) {
        this.containsWildcard = containsWildcard;
        this.containsRegexp = containsRegexp;
        this.containsMetricExpression = containsMetricExpression;
    }

    public boolean isContainsWildcard() {
        return containsWildcard;
    }

    public boolean isContainsRegexp() {
        return containsRegexp;
    }

    public boolean isContainsMetricExpression() {
        return containsMetricExpression;
    }
}
