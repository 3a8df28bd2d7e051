/*
 * Holds an ordered list of integer limits for a statement, built through a builder that appends
 * values. build copies the list, and toBuilder copies it back into a fresh builder, so a built
 * clause and its builder never share storage.
 */
package com.appdynamics.analytics.framework.adql.statement;

import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Getter
public class LimitClause {
    protected final List<Integer> limits;

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        // Seeds a new builder with the current limits, so callers can append or clear without
        // affecting this clause.
        return newBuilder().addAllLimits(limits);
    }

    private LimitClause(final List<Integer> limits) {
        this.limits = limits;
    }

    @Accessors(chain = true)
    public static class Builder {
        private List<Integer> limits = new ArrayList<>();

        public Builder clearLimits() {
            limits.clear();
            return this;
        }

        public Builder addLimit(int value) {
            limits.add(value);
            return this;
        }

        public Builder addAllLimits(Collection<Integer> values) {
            limits.addAll(values);
            return this;
        }

        /**
         * Adds each value in order through addLimit; with no arguments nothing is added.
         */
        public Builder addAllLimits(int... values) {
            for (int value : values) {
                addLimit(value);
            }
            return this;
        }

        public LimitClause build() {
            return new LimitClause(new ArrayList<>(limits));
        }
    }
}
