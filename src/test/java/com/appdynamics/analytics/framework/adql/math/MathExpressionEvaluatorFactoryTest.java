/*
 * Tests evaluating arithmetic select expressions on supplied field values. evaluator builds a
 * schema with two integer fields and one float field and parses "select <expression> from logs".
 * It takes the first select expression and builds an evaluator against that schema, which fixes
 * the output type. values supplies numbers from a map keyed by field path, so a field absent from
 * the map yields an empty value.
 */
package com.appdynamics.analytics.framework.adql.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchemaBuilder;
import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.arithmetic.ADQLArithmeticException;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EventSchemaQuerySchema;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MathExpressionEvaluatorFactoryTest {

    private static MathExpressionEvaluator evaluator(String expression) throws Exception {
        // latency is a float and status and count are integers; these declared types decide the
        // evaluator's output type.
        EventSchemaQuerySchema schema = new EventSchemaQuerySchema(EventSchemaBuilder.fromEventSchema(new ObjectMapper().readTree(
            "{\"eventType\":\"logs\",\"schema\":{\"status\":\"integer\",\"latency\":\"float\",\"count\":\"integer\"}}")).build());
        return MathExpressionEvaluatorFactory.from(ADQLQueryParser.parseQuery("select " + expression + " from logs",
            FuzzyEventTypeResolver.noOpResolver()).getFields().get(0).getValueReference(), schema);
    }

    private static ValueSupplier values(Map<String, Number> values) {
        // A missing key gives Optional.empty rather than null, which the evaluator passes on as an
        // empty result.
        return (field, metadata) -> Optional.ofNullable(values.get(field.getFieldPathOrLookup()));
    }

    @Test
    void evaluatesAnExpressionOnSuppliedFieldValues() throws Exception {
        MathExpressionEvaluator evaluator = evaluator("latency * 2 + status");
        assertEquals(EventFieldType.NUMBER_FLOAT, evaluator.getOutputFieldType());
        // 2.25 * 2 + 200 = 204.5; the float operand makes the whole result NUMBER_FLOAT.
        assertEquals(Optional.of(204.5), evaluator.getValue(values(ImmutableMap.of("latency", 2.25, "status", 200L))));
    }

    @Test
    void integerArithmeticStaysIntegralButDivisionIsFloat() throws Exception {
        ValueSupplier supplier = values(ImmutableMap.of("status", 7L, "count", 2L));
        // 7 + 2 stays a Long, 9L.
        assertEquals(Optional.of(9L), evaluator("status + count").getValue(supplier));
        // 7 % 2 gives 1L.
        assertEquals(Optional.of(1L), evaluator("status % count").getValue(supplier));
        // Division is not truncated: 7 / 2 gives 3.5, not 3.
        assertEquals(Optional.of(3.5), evaluator("status / count").getValue(supplier));
        // Modulo by zero raises the parser's own ADQLArithmeticException.
        assertThrows(ADQLArithmeticException.class,
            () -> evaluator("status % count").getValue(values(ImmutableMap.of("status", 7L, "count", 0L))));
    }

    @Test
    void aMissingValueLeavesTheResultEmpty() throws Exception {
        // count is missing, so status - count gives no value instead of treating the gap as zero.
        assertEquals(Optional.empty(), evaluator("status - count").getValue(values(ImmutableMap.of("status", 7L))));
    }
}
