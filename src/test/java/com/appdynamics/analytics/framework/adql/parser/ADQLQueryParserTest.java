/*
 * Tests parsing ADQL text into a ParsedQuery: main clauses, error positions, case rules, operator
 * precedence, constant folding, between bounds, postfix predicates, time clauses, HAVING, select
 * restrictions, filter analysis and function arguments. parse uses a no-op event-type resolver, so
 * the FROM name is kept exactly as written. where wraps a condition in a minimal query and casts
 * the result, so it suits only a condition that parses to a single CompareFilter.
 */
package com.appdynamics.analytics.framework.adql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.TimeValue;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;

class ADQLQueryParserTest {

    private static ParsedQuery parse(String adql) {
        return ADQLQueryParser.parseQuery(adql, FuzzyEventTypeResolver.noOpResolver());
    }

    private static CompareFilter where(String condition) {
        return (CompareFilter) parse("select x from t where " + condition).getFilter();
    }

    @Test
    void parsesAQueryWithEveryMainClause() {
        ParsedQuery query = parse(
            "SELECT host, count(*) AS c FROM logs WHERE status >= 500 AND host LIKE 'web*' ORDER BY c DESC LIMIT 10");

        assertEquals("logs", query.getEventType());
        // A plain field is labelled with its name, while AS replaces the label with the alias.
        assertEquals(ImmutableList.of("host", "c"), ImmutableList.of(query.getFields().get(0).getLabel(), query.getFields().get(1).getLabel()));
        // Without an alias, a function's default label is its call text.
        assertEquals("count(*)", query.getFields().get(1).getValueReference().getDefaultLabel());
        AndFilter filter = (AndFilter) query.getFilter();
        CompareFilter status = (CompareFilter) filter.getLeft();
        assertEquals(Comparison.GTE, status.getComparison());
        // The integer literal 500 is parsed as a Long.
        assertEquals(500L, status.getValue().getValue());
        assertEquals("web*", ((LikeFilter) filter.getRight()).getPattern());
        // ORDER BY names the select alias, so it sorts on the count
        assertEquals("count(*)", query.getOrderBy().get(0).getValueReference().getDefaultLabel());
        // DESC sets the order-by entry to not ascending.
        assertFalse(query.getOrderBy().get(0).getOrderByInfo().isAscending());
        // LIMIT 10 gives a list with one limit.
        assertEquals(ImmutableList.of(10), query.getLimits());
    }

    @Test
    void aSyntaxErrorCarriesItsLineAndColumn() {
        // The keyword BY is missing after ORDER.
        ADQLParsingException e = assertThrows(ADQLParsingException.class,
            () -> parse("SELECT host FROM logs\nWHERE status >= 500 ORDER host"));
        // Lines count from 1; the statement breaks onto the second line at the newline.
        assertEquals(2, e.getLine());
        // Columns count from 0: "WHERE status >= 500 ORDER " is 26 characters, so "host" starts at
        // column 26.
        assertEquals(26, e.getCharPositionInLine());
        assertEquals("missing 'by' at 'host'", e.getMessage());
    }

    @Test
    void keywordsMatchInAnyCaseWhileNamesAndStringsKeepTheirs() {
        ParsedQuery query = parse("sElEcT Host FrOm Logs wHeRe Msg = 'Hello World'");
        // Only keywords ignore case; the event type "Logs", the field "Host" and the quoted string
        // keep their casing.
        assertEquals("Logs", query.getEventType());
        assertEquals("Host", query.getFields().get(0).getLabel());
        assertEquals("Hello World", ((CompareFilter) query.getFilter()).getValue().getValue());
    }

    @Test
    void andBindsTighterThanOrAndNotTighterThanAnd() {
        // This parses as or(a = 1, and(not b = 2, c = 3)): NOT binds to b = 2 first, then AND
        // joins it with c = 3.
        OrFilter or = (OrFilter) parse("select x from t where a = 1 or not b = 2 and c = 3").getFilter();
        assertTrue(or.getLeft() instanceof CompareFilter);
        AndFilter and = (AndFilter) or.getRight();
        assertTrue(and.getLeft() instanceof NotFilter);
        // Parentheses override precedence, so AND becomes the root.
        assertTrue(parse("select x from t where (a = 1 or b = 2) and c = 3").getFilter() instanceof AndFilter);
    }

    @Test
    void comparedValuesAreFoldedToConstants() {
        // true and FALSE, in any case, fold to the shared boolean constants.
        assertEquals(ConstantReference.forTrue(), where("a = true").getValue());
        assertEquals(ConstantReference.forFalse(), where("a = FALSE").getValue());
        // -2 * 3 is folded to the single constant -6L.
        assertEquals(-6L, where("a > -2 * 3").getValue().getValue());
        assertEquals(3L, where("a > +3").getValue().getValue());
        // (1 + 4) / 2 folds to 2.5, because division gives a double.
        assertEquals(2.5, where("a > (1 + 4) / 2").getValue().getValue());
        // Exponent notation produces a double, 1500.0.
        assertEquals(1500.0, where("a < 1.5e3").getValue().getValue());
        // A bare word on the value side becomes the string "OK".
        assertEquals("OK", where("status = OK").getValue().getValue());
        // A backslash escapes the quote inside a single-quoted string.
        assertEquals("it's", where("a = 'it\\'s'").getValue().getValue());
        // Backticks quote a name that holds spaces, and a backslash escapes a backtick inside it.
        assertEquals("odd `name`", parse("select `odd \\`name\\`` from t").getFields().get(0).getLabel());
    }

    @Test
    void betweenBoundsAreInclusiveUnlessWrittenWithAParenthesis() {
        // The word form "between 1 and 5" includes both bounds.
        RangeFilter closed = (RangeFilter) parse("select x from t where a between 1 and 5").getFilter();
        assertTrue(closed.isLowerInclusive() && closed.isUpperInclusive());
        // A square bracket includes its bound and a parenthesis excludes it, so [1, 5) includes 1
        // and excludes 5.
        RangeFilter halfOpen = (RangeFilter) parse("select x from t where a between [1, 5)").getFilter();
        assertTrue(halfOpen.isLowerInclusive());
        assertFalse(halfOpen.isUpperInclusive());
        // "not between" wraps the RangeFilter in a NotFilter.
        assertTrue(parse("select x from t where a not between (1, 5]").getFilter() instanceof NotFilter);
    }

    @Test
    void postfixPredicatesParse() {
        // "not in" and "not like" wrap the filter in NotFilter, while "not exists" is a flag on
        // ExistsFilter.
        assertTrue(parse("select x from t where a not in (1, 2)").getFilter() instanceof NotFilter);
        assertFalse(((ExistsFilter) parse("select x from t where a exists").getFilter()).isNotExists());
        assertTrue(((ExistsFilter) parse("select x from t where a not exists").getFilter()).isNotExists());
        assertTrue(parse("select x from t where a not like 'b?'").getFilter() instanceof NotFilter);
        // A regexp pattern starting with ".*" is refused, though "abc.*" passes in the
        // serialisation test.
        assertThrows(ADQLParsingException.class, () -> parse("select x from t where a regexp '.*b'"));
    }

    @Test
    void sinceTakesATimeUnitOrEpochMillis() {
        // since takes a count and a unit, a bare number in until is read as EPOCH millis, and
        // compare with takes the value 2.
        ParsedQuery query = parse("select x from t since 3 days until 1000 compare with 2 weeks");
        assertEquals(TimeValue.TimeValueUnit.DAYS, query.getQueryTimeLimit().getSinceTimeValue().getUnit());
        assertEquals(TimeValue.TimeValueUnit.EPOCH, query.getQueryTimeLimit().getUntilTimeValue().getUnit());
        assertEquals(2L, query.getQueryTimeLimit().getCompareWithTimeValue().getValue());
        // A unit the grammar does not know is refused.
        assertThrows(ADQLParsingException.class, () -> parse("select x from t since 3 fortnights"));
    }

    @Test
    void havingFiltersOnASelectAlias() {
        // HAVING resolves the alias c back to count(*).
        CompareFilter having = (CompareFilter) parse("select host, count(*) as c from logs having c > 5").getHavingFilter().get();
        assertEquals("count(*)", having.getLeftSide().getDefaultLabel());
    }

    @Test
    void selectRulesRejectWhatTheLanguageForbids() {
        // Each query is refused: distinct with star, two columns labelled a, limit 0, terms in the
        // select list, an unknown function, and count with two arguments.
        assertThrows(ADQLParsingException.class, () -> parse("select distinct * from t"));
        assertThrows(ADQLParsingException.class, () -> parse("select a, b as a from t"));
        assertThrows(ADQLParsingException.class, () -> parse("select a from t limit 0"));
        assertThrows(ADQLParsingException.class, () -> parse("select terms(a) from t"));
        assertThrows(ADQLParsingException.class, () -> parse("select nosuchfunction(a) from t"));
        assertThrows(ADQLParsingException.class, () -> parse("select count(a, b) from t"));
    }

    @Test
    void theFilterAnalysisLooksInsideNestedFilters() {
        // The LIKE and regexp filters sit only inside a NestedFilter, so both flags show that the
        // analyzer walks the nested children.
        AnalyzedFilterInfo info = FilterAnalyzerVisitor.getAnalyzedFilter(NestedFilter.from("segments",
            parse("select x from t where host LIKE 'web*'").getFilter(),
            RegExpFilter.unvalidatedRegExpFilter(FieldReference.named("host"), "web.*")));
        assertTrue(info.isContainsWildcard());
        assertTrue(info.isContainsRegexp());
    }

    @Test
    void functionArgumentsTakeKeywordsAfterPositionalOnes() {
        ParsedQuery query = parse("select series(ts, 10, rangeStyleBucketKeys = true), percentile(latency, 50, 95) from t");
        // The keyword argument is stored under its name as the constant true.
        assertEquals(ConstantReference.forTrue(),
            ((com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference) query.getFields().get(0).getValueReference())
                .getQueryFunction().getKeywordArguments().get("rangeStyleBucketKeys"));
        // A keyword argument followed by a positional one is refused.
        assertThrows(ADQLParsingException.class, () -> parse("select series(ts, rangeStyleBucketKeys = true, 10) from t"));
    }
}
