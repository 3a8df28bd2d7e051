/*
 * Builds ADQL statements with the statement builders, serializes them to text and parses the text
 * back. Each test checks the exact text and that the parsed query has the same filter, fields,
 * labels, limits or ordering. The first test combines and, not, like and in filters with grouped
 * aggregations, an order by and two limits. The second covers exists and not exists. The third
 * orders by an aggregate whose reference comes from a parsed query, so it can equal what parsing
 * the output yields.
 */
package com.appdynamics.analytics.framework.adql.statement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.framework.adql.OrderByInfo;
import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;

class StatementTest {

    @Test
    void aBuiltStatementSerialisesToAdqlThatParsesBackToTheSameQuery() {
        // The builder nests left to right: the and joins the comparison with the negated like, and
        // the or then wraps that pair with the in list. The serialized text shows this as two
        // levels of parentheses.
        Filter filter = WhereClause.newBuilder()
            .setFilter(Filters.compare(FieldReference.named("status"), ConstantReference.of(500L), Comparison.GTE))
            .and(Filters.not(Filters.like(FieldReference.named("host"), "web*")))
            .or(Filters.list(FieldReference.named("region"), ImmutableList.of(ConstantReference.of("eu"))))
            .build().getFilter();
        // groupingBy host becomes a plain host field, count carries the alias c, and avg has no
        // alias.
        Statement statement = Statement.newBuilder()
            .addAllSelectFields(AggregationSelectClause.newBuilder().groupingBy("host").count("status", "c").avg("latency"))
            .fromClause(FromClause.from("logs"))
            .whereClause(WhereClause.forFilter(filter))
            .orderByClause(OrderByClause.of(new OrderBy(FieldReference.named("host"), OrderByInfo.DESC, QualifiedName.singleName("host"))))
            .limitClause(LimitClause.newBuilder().addAllLimits(10, 5).build())
            .build();

        String adql = statement.serializeToString();
        // The in list quotes eu with double quotes while like quotes its pattern with single
        // quotes, and the two limits are written separated by a comma.
        assertEquals("select host, count(status) as c, avg(latency) from logs"
            + " where ((status >= 500 and not (host like 'web*')) or region in (\"eu\")) order by host desc limit 10, 5", adql);

        ParsedQuery parsed = ADQLQueryParser.parseQuery(adql, FuzzyEventTypeResolver.noOpResolver());
        // The parsed filter must equal the built one, so the parser has to rebuild the same
        // nesting.
        assertEquals(filter, parsed.getFilter());
        // The grouping field comes back as terms(host), the form the parser gives a bare selected
        // field.
        assertEquals("[terms(host), count(status), avg(latency)]",
            parsed.getValueReferences().stream().map(v -> v.getDefaultLabel()).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals("c", parsed.getFields().get(1).getLabel());
        assertEquals(ImmutableList.of(10, 5), parsed.getLimits());
    }

    @Test
    void existsFiltersSerialiseToAdqlThatParsesBack() {
        Filter filter = WhereClause.newBuilder().setFilter(Filters.exists(FieldReference.named("host"), false))
            .and(Filters.exists(FieldReference.named("region"), true)).build().getFilter();
        String adql = Statement.newBuilder().addAllSelectFields(AggregationSelectClause.newBuilder().groupingBy("host"))
            .fromClause(FromClause.from("logs")).whereClause(WhereClause.forFilter(filter)).build().serializeToString();

        assertEquals("select host from logs where (host exists and region not exists)", adql);
        assertEquals(filter, ADQLQueryParser.parseQuery(adql, FuzzyEventTypeResolver.noOpResolver()).getFilter());
    }

    @Test
    void orderingByAnAggregateSerialisesToAdqlThatParsesBackToTheSameOrdering() {
        // Taken from a parsed query so that the OrderBy built from it compares equal to the one
        // parsed from the output.
        ValueReference count = ADQLQueryParser.parseQuery("select count(*) from web", FuzzyEventTypeResolver.noOpResolver())
            .getFields().get(0).getValueReference();
        // The serialized order by shows the label n, which is the alias given to count(*) below,
        // instead of the function call.
        OrderBy orderBy = new OrderBy(count, OrderByInfo.DESC, QualifiedName.singleName("n"));
        String adql = Statement.newBuilder().addAllSelectFields(AggregationSelectClause.newBuilder().groupingBy("host").count("*", "n"))
            .fromClause(FromClause.from("web"))
            .orderByClause(OrderByClause.of(orderBy))
            .build().serializeToString();

        assertEquals("select host, count(*) as n from web order by n desc", adql);
        assertEquals(ImmutableList.of(orderBy), ADQLQueryParser.parseQuery(adql, FuzzyEventTypeResolver.noOpResolver()).getOrderBy());
    }
}
