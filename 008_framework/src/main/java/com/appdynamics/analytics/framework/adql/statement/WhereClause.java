/*
 * Wraps the single filter of a where clause. Its builder can combine filters step by step with
 * and/or, each call wrapping the filter built so far together with the new one. build() freezes
 * the current filter into an immutable instance.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;

public class WhereClause {

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Seeds a new builder with this clause's filter, so later and/or calls change only the builder
     * and never this instance.
     */
    public Builder toBuilder() {
        return WhereClause.newBuilder().setFilter(filter);
    }

    public static WhereClause forFilter(Filter filter) {
        return new WhereClause(filter);
    }

    public Filter getFilter() {
        return filter;
    }

    private final Filter filter;

    private WhereClause(Filter filter) {
        this.filter = filter;
    }

    public static class Builder {

        private Filter filter;

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Nests left to right: after setFilter(x), and(a).or(b) holds
         * OrFilter.from(AndFilter.from(x, a), b).
         */
        public Builder and(Filter filter) {
            this.filter = AndFilter.from(this.filter, filter);
            return this;
        }

        public Builder or(Filter filter) {
            this.filter = OrFilter.from(this.filter, filter);
            return this;
        }

        public WhereClause build() {
            return new WhereClause(filter);
        }

        public Filter getFilter() {
            return filter;
        }
    }
}
