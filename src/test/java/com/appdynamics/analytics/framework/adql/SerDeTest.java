/*
 * Checks that serialisers for parsed query parts rebuild equal objects. Each test parses an ADQL
 * query with a no-op event-type resolver, takes its filter, its first select expression or a
 * function call, and then serialises and deserialises that part. It compares the copy with the
 * original, and for functions it also compares the positional and keyword arguments.
 */
package com.appdynamics.analytics.framework.adql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;

import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SerDeTest {

    private static ParsedQuery parse(String adql) {
        return ADQLQueryParser.parseQuery(adql, FuzzyEventTypeResolver.noOpResolver());
    }

    @Test
    void filtersSurviveTheTripThroughBytes() {
        // The condition covers or, a half-open between, not-like, in, exists, not exists, regexp
        // and a decimal comparison, so every filter kind passes through bytes.
        Filter filter = parse("select a from t where (a = 1 or b between [2, 3)) and not c like 'x*'"
            + " and d in (1, 2) and e exists and f not exists and g regexp 'abc.*' and h > 2.5").getFilter();
        // Success depends on each filter class's equals comparing all of its parts.
        assertEquals(filter, FilterSerDe.deserializeFromBytes(FilterSerDe.serializeToBytes(filter)));
    }

    @Test
    void valueReferencesSurviveTheTripThroughBytes() {
        // Combines parentheses, a unary minus, multiplication and modulo in one nested expression
        // tree.
        ValueReference expression = parse("select (a + 2) * -b % 4 from t").getFields().get(0).getValueReference();
        assertEquals(expression, ValueReferenceSerDe.deserializeFromBytes(ValueReferenceSerDe.serializeToBytes(expression)));
        // An unknown "@type" value cannot be mapped to a class, so reading it throws
        // UncheckedIOException.
        assertThrows(UncheckedIOException.class,
            () -> ValueReferenceSerDe.deserializeFromBytes("{\"@type\":\"nothing\"}".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void functionsAreRebuiltByNameWithTheirArguments() {
        // Covers several positional arguments, the star argument, and a keyword argument.
        for (String call : new String[] {"percentile(latency, 50, 95)", "count(*)", "series(ts, 10, rangeStyleBucketKeys = true)"}) {
            QueryFunction function = ((FunctionReference) parse("select " + call + " from t").getFields().get(0)
                .getValueReference()).getQueryFunction();
            QueryFunction copy = FunctionSerDe.deserialize(FunctionSerDe.serialize(function));
            assertEquals(function, copy);
            // The arguments are compared explicitly as well, so the test fails even if function
            // equality ignored them.
            assertEquals(function.getPositionalArguments(), copy.getPositionalArguments());
            assertEquals(function.getKeywordArguments(), copy.getKeywordArguments());
        }
    }
}
