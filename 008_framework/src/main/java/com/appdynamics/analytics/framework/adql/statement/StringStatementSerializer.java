/*
 * Turns a Statement into one query string. Each clause is serialized on its own, then the
 * non-empty pieces are joined with single spaces. Select is always emitted. From, where, order by
 * and limit become empty strings when their clause is null and are then filtered out. The output
 * order is fixed by the list in serialize, not by the order the pieces are computed in.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class StringStatementSerializer implements StatementSerializer<String> {

    private static final String SPACE = " ";
    private static final String FIELD_DELIMITER = ",";

    private static final Joiner SPACE_JOINER = Joiner.on(SPACE);
    private static final Joiner FIELD_JOINER = Joiner.on(FIELD_DELIMITER + SPACE);

    /**
     * Drops null or empty clause strings before joining, so a missing clause leaves no doubled
     * space, e.g. "select a from t" rather than "select a from t  ".
     */
    private static final Predicate<String> NOT_EMPTY = new Predicate<String>() {
        @Override
        public boolean apply(@Nullable String input) {
            return !Strings.isNullOrEmpty(input);
        }
    };

    @Override
    public String serialize(Statement statement) {
        String selects = serializeSelect(statement.getSelectFields());
        String from = serializeFrom(statement.getFromClause());
        String where = serializeWhere(statement.getWhereClause());
        String limit = serializeLimit(statement.getLimitClause());
        String orderBy = serializeOrderBy(statement.getOrderByClause());
        // This list sets the output order, so order by comes before limit even though limit is
        // serialized first; with all clauses present the result reads "select … from … where …
        // order by … limit …".
        return SPACE_JOINER.join(Iterables.filter(ImmutableList.of(
            selects, from, where, orderBy, limit
        ), NOT_EMPTY));
    }

    /**
     * Each field is rendered with its asString form, fields are joined with ", ", and the result
     * is prefixed by "select"; an empty field list still yields "select" followed by a space.
     */
    private String serializeSelect(List<SelectField> selectFields) {
        List<String> fields = new ArrayList<>();
        for (SelectField selectField : selectFields) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(selectField.asString());
            if (selectField.getAlias().isPresent()) {
                // An alias is appended after the field text, e.g. field x with alias y becomes "x
                // as y", so fields x (alias y) and z give "select x as y, z".
                stringBuilder.append(" as ").append(selectField.getAlias().get());
            }

            fields.add(stringBuilder.toString());
        }
        String joinedFields = FIELD_JOINER.join(fields);
        return SPACE_JOINER.join("select", joinedFields);
    }

    private String serializeFrom(FromClause fromClause) {
        if (fromClause == null) {
            return "";
        }

        return SPACE_JOINER.join("from", fromClause.getEventType());
    }

    private String serializeWhere(WhereClause whereClause) {
        if (whereClause == null) {
            return "";
        }

        return SPACE_JOINER.join("where", whereClause.getFilter());
    }

    private String serializeOrderBy(OrderByClause orderByClause) {
        if (orderByClause == null) {
            return "";
        }

        // The order-by content is rendered through its toString, so its exact text depends on that
        // type.
        return SPACE_JOINER.join("order", "by", orderByClause.getOrderBy().toString());
    }

    private String serializeLimit(LimitClause limitClause) {
        if (limitClause == null) {
            return "";
        }

        // Limit values are joined with ", " after the keyword, e.g. limits 10 and 5 become "limit
        // 10, 5".
        return SPACE_JOINER.join("limit", FIELD_JOINER.join(limitClause.getLimits()));
    }
}
