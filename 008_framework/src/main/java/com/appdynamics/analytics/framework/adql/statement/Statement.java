/*
 * Assembles a full query from its select fields and its from, where, limit and order-by clauses;
 * it is built through a builder and fixed once constructed. Select fields are added to the builder
 * from raw or aggregation clauses, or their builders, through SelectOrBuilder and appended in call
 * order; each of the other clauses is a single slot that a later call replaces. toBuilder reverses
 * build, so a statement can be copied and changed, and serializeToString passes the statement to
 * its string serializer.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.google.common.collect.ImmutableList;
import lombok.Getter;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

public class Statement {
    /**
     * Each statement creates its own serializer instance; serializeToString is its only caller in
     * this class.
     */
    @Getter private final StatementSerializer<String> stringSerializer = new StringStatementSerializer();
    @Getter private final List<SelectField> selectFields;
    @Getter private final FromClause fromClause;
    @Getter private final WhereClause whereClause;
    @Getter private final LimitClause limitClause;
    @Getter private final OrderByClause orderByClause;

    private Statement(final List<SelectField> selectFields,
                      final FromClause fromClause,
                      final WhereClause whereClause,
                      final LimitClause limitClause,
                      final OrderByClause orderByClause) {

        validateSelect(selectFields);

        // Copied into an immutable list, so later changes to the builder's list do not reach the
        // statement.
        this.selectFields = ImmutableList.copyOf(selectFields);
        this.fromClause = fromClause;
        this.whereClause = whereClause;
        this.limitClause = limitClause;
        this.orderByClause = orderByClause;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private static void validateSelect(List<SelectField> selectFields) {
        /*
            TODO: Look for aggregation functions with raw fields in between them without a bucketing field
         */
    }

    public String serializeToString() {
        return stringSerializer.serialize(this);
    }

    /**
     * Select fields are copied into the new builder's list, while the clause objects carry over by
     * reference.
     */
    public Builder toBuilder() {
        return newBuilder()
                .addAllSelectFields(selectFields)
                .fromClause(fromClause)
                .whereClause(whereClause)
                .limitClause(limitClause)
                .orderByClause(orderByClause);
    }

    @Accessors(chain = true)
    public static class Builder {
        /**
         * Clauses that are never set stay null and are passed to the constructor as null.
         */
        private final List<SelectField> selectFields = new ArrayList<>();
        private FromClause fromClause;
        private WhereClause whereClause;
        private LimitClause limitClause;
        private OrderByClause orderByClause;

        public List<SelectField> getSelectFields() {
            return ImmutableList.copyOf(selectFields);
        }

        public Builder clearSelectFields() {
            selectFields.clear();
            return this;
        }

        /**
         * Reads a snapshot from either a built clause or its builder and appends it. Calling it
         * with a raw clause and then an aggregation clause concatenates both lists.
         */
        public Builder addAllSelectFields(final SelectOrBuilder selectOrBuilder) {
            selectFields.addAll(selectOrBuilder.getSelectFields());
            return this;
        }

        /**
         * Private overload for toBuilder, which already holds a plain list.
         */
        private Builder addAllSelectFields(final List<SelectField> fields) {
            selectFields.addAll(fields);
            return this;
        }

        public Builder fromClause(final FromClause fromClause) {
            this.fromClause = fromClause;
            return this;
        }

        public Builder whereClause(final WhereClause whereClause) {
            this.whereClause = whereClause;
            return this;
        }

        public Builder limitClause(final LimitClause limitClause) {
            this.limitClause = limitClause;
            return this;
        }

        public Builder orderByClause(final OrderByClause orderByClause) {
            this.orderByClause = orderByClause;
            return this;
        }

        public Statement build() {
            return new Statement(selectFields, fromClause, whereClause, limitClause, orderByClause);
        }
    }
}
