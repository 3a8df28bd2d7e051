/*
 * Builds the select list of a non-aggregated query from field names, each optionally aliased, in
 * call order. Like AggregationSelectClause, both the clause and its builder implement
 * SelectOrBuilder, so Statement.Builder can copy fields from either. build freezes a copy, and
 * toBuilder seeds a new builder from it.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.google.common.collect.ImmutableList;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Getter
public class RawSelectClause implements SelectOrBuilder {
    private final List<SelectField> selectFields;

    private RawSelectClause(final List<SelectField> selectFields) {
        this.selectFields = selectFields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return newBuilder().addAllSelectFields(selectFields);
    }

    @Accessors(chain = true)
    public static class Builder implements SelectOrBuilder {
        private final List<SelectField> selectFields = new ArrayList<>();

        @Override
        public List<SelectField> getSelectFields() {
            // Returns a snapshot copy, so readers cannot change the pending list.
            return ImmutableList.copyOf(selectFields);
        }

        public Builder addField(final String name) {
            addField(SelectField.of(name));
            return this;
        }

        /**
         * Both name and alias are stored; the alias is read later through SelectField.getAlias.
         */
        public Builder addAliasedField(final String name, final String alias) {
            addField(SelectField.aliased(name, alias));
            return this;
        }

        private void addField(final SelectField selectField) {
            selectFields.add(selectField);
        }

        /**
         * Private; only toBuilder uses it, to carry over the fields of a built clause.
         */
        private Builder addAllSelectFields(final Collection<? extends SelectField> fields) {
            selectFields.addAll(fields);
            return this;
        }

        public RawSelectClause build() {
            return new RawSelectClause(ImmutableList.copyOf(selectFields));
        }
    }
}
