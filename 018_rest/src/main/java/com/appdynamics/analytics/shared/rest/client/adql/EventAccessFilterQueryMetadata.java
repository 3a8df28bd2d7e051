/*
 * Parses an ADQL query and records the character ranges of its select items, its FROM relation and
 * its optional WHERE expression, then cuts the original text apart at those ranges. The private
 * visitor fills a Builder inside visitQuery. The static factory then adds the query text and
 * builds the result. The constructor lowercases the FROM text and maps it to a canonical event
 * type through SchemaNameConstants. Concatenating getSelectAndFromString, getWhereString and
 * getStringAfterWhere gives back the query with extra field filters ANDed into its WHERE clause.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.framework.adql.parser.ADQLAntlrParser;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLBaseVisitor;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLParser;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

public class EventAccessFilterQueryMetadata {
    /**
     * Separator between the single field=value conditions that getWhereString builds.
     */
    private static final Joiner JOINER = Joiner.on(" OR ");

    private final String originalQuery;
    /**
     * Lowercased FROM text, replaced by its canonical name when the friendly mappings know it;
     * unknown names stay lowercased and are not rejected.
     */
    private final String normalizedEventType;

    /**
     * Half-open offsets into originalQuery; whereBounds is null when the query has no WHERE, and
     * the methods below test for that.
     */
    private final Bounds fromBounds;
    private final Bounds whereBounds;
    private final Bounds selectBounds;

    private EventAccessFilterQueryMetadata(String originalQuery, Bounds fromBounds, Bounds whereBounds, Bounds selectBounds) {
        this.originalQuery = Preconditions.checkNotNull(originalQuery);
        this.fromBounds = Preconditions.checkNotNull(fromBounds);
        // For example, "FROM Transactions" gives "transactions", which the mappings turn into
        // "biz_txn_v1" because the plural of "transaction" is one of the generated keys.
        String eventType = originalQuery.substring(fromBounds.startInclusive, fromBounds.endExclusive).toLowerCase();
        if (SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.containsKey(eventType)) {
            eventType = SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.get(eventType);
        }
        this.normalizedEventType = eventType;
        this.whereBounds = whereBounds;
        this.selectBounds = Preconditions.checkNotNull(selectBounds);
    }

    /**
     * Throws ADQLParsingException when the visit gives no Builder; a null query, select or from
     * range fails later in the constructor with a NullPointerException.
     */
    public static EventAccessFilterQueryMetadata getEventAccessFilterQueryMetadata(String queryString) {
        EventAccessFilterQueryMetadataVisitor parser = new EventAccessFilterQueryMetadataVisitor();

        ParseTree parseTree = ADQLAntlrParser.adqlToParseTree(queryString);
        Builder metadataBuilder = parser.visit(parseTree);
        if (metadataBuilder != null) {
            // The visitor only sees the parse tree, so the text that the ranges index into has to
            // be added here, before build.
            metadataBuilder.setOriginalQuery(queryString);
            return metadataBuilder.build();
        } else {
            throw new ADQLParsingException(String.format("Could not parse query string: [%s]", queryString));
        }
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public String getNormalizedEventType() {
        return normalizedEventType;
    }

    public String getSelectString() {
        // Only the select items are returned; the range comes from ctx.selectItems().
        return originalQuery.substring(selectBounds.startInclusive, selectBounds.endExclusive);
    }

    public String getSelectAndFromString() {
        // Runs from offset 0 through the end of the relation, so it covers everything up to and
        // including the event type name.
        return originalQuery.substring(0, fromBounds.getEndExclusive());
    }

    /**
     * Produces " WHERE (original) AND (f=v OR ...)", or " WHERE (f=v OR ...)" when there was no
     * WHERE. Values are written as ADQL string constants. Fields whose value set is null are skipped,
     * and with no values left the filter group is "()". For example, {"app": {"a", "b"}} gives
     * " WHERE (app="a" OR app="b")".
     */
    public String getWhereString(Map<String, Set<String>> eventFilters) {
        StringBuilder whereClause = new StringBuilder(" WHERE ");
        if (whereBounds != null) {
            // Parentheses around the original condition keep any OR inside it from binding with
            // the AND that follows.
            whereClause.append("(");
            whereClause.append(originalQuery.substring(whereBounds.getStartInclusive(), whereBounds.getEndExclusive()));
            whereClause.append(") AND ");
        }

        whereClause.append('(');

        List<String> newFilters = new ArrayList<>();
        for (Map.Entry<String, Set<String>> fieldMatchings : eventFilters.entrySet()) {
            String field = fieldMatchings.getKey();
            Set<String> values = fieldMatchings.getValue();
            if (values == null) {
                continue;
            }
            for (String value : values) {
                newFilters.add(field + "=" + ConstantReference.of(value).toFriendlyString());
            }
        }
        whereClause.append(JOINER.join(newFilters));
        whereClause.append(")");
        return whereClause.toString();
    }

    public String getStringAfterWhere() {
        // The remainder starts right after the WHERE expression, or right after the relation when
        // there is none, so no part of the query is lost or repeated when the three pieces are
        // joined.
        int restOfQueryStartIndex;
        if (whereBounds != null) {
            restOfQueryStartIndex = whereBounds.getEndExclusive();
        } else {
            restOfQueryStartIndex = fromBounds.getEndExclusive();
        }
        return originalQuery.substring(restOfQueryStartIndex);
    }

    /**
     * Character range [startInclusive, endExclusive), in the form that String.substring expects.
     */
    public static class Bounds {
        private final int startInclusive;
        private final int endExclusive;

        private Bounds(int startInclusive, int endExclusive) {
            this.startInclusive = startInclusive;
            this.endExclusive = endExclusive;
        }

        public static Bounds from(ParserRuleContext ctx) {
            // ANTLR's stop index is inclusive, hence the +1; tokens that cover characters 7
            // through 9 give the range [7, 10).
            return new Bounds(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex() + 1);
        }

        public int getStartInclusive() {
            return startInclusive;
        }

        public int getEndExclusive() {
            return endExclusive;
        }
    }

    /**
     * Holds the ranges while the tree is visited; build passes them to the constructor, which
     * rejects a null query, select or from range.
     */
    private static class Builder {
        private Bounds selectBounds;
        private Bounds fromBounds;
        private Bounds whereBounds;
        private String originalQuery;

        Builder setSelectBounds(Bounds selectBounds) {
            this.selectBounds = selectBounds;
            return this;
        }

        Builder setFromBounds(Bounds fromBounds) {
            this.fromBounds = fromBounds;
            return this;
        }

        Builder setWhereBounds(Bounds whereBounds) {
            this.whereBounds = whereBounds;
            return this;
        }

        Builder setOriginalQuery(String originalQuery) {
            this.originalQuery = originalQuery;
            return this;
        }

        EventAccessFilterQueryMetadata build() {
            return new EventAccessFilterQueryMetadata(originalQuery, fromBounds, whereBounds, selectBounds);
        }
    }

    /**
     * Only visitQuery is overridden, so any Builder comes from a query node and other nodes fall
     * back to the generated default visiting.
     */
    private static class EventAccessFilterQueryMetadataVisitor extends ADQLBaseVisitor<Builder> {
        @Override
        public Builder visitQuery(ADQLParser.QueryContext ctx) {
            Builder metadataBuilder = new Builder();
            metadataBuilder.setFromBounds(Bounds.from(ctx.relation()));
            metadataBuilder.setSelectBounds(Bounds.from(ctx.selectItems()));
            // Presence of a boolean expression marks a WHERE clause; without one whereBounds stays
            // null.
            if (ctx.booleanExpression() != null) {
                metadataBuilder.setWhereBounds(Bounds.from(ctx.where));
            }

            return metadataBuilder;
        }
    }
}
