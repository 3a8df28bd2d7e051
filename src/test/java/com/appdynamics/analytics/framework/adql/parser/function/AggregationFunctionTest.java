/*
 * Checks aggregation query functions parsed out of ADQL select clauses: which argument types each
 * one accepts, which output type it reports, how terms names its lookup, and how range arguments
 * become buckets. The function helper parses a one-field select over logs and takes the function
 * from the first field. The schema helper builds a matching logs schema with a string host, an
 * integer status and a date ts. The type tests pair the two helpers, so each function is checked
 * against those three field types.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchemaBuilder;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EventSchemaQuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import org.junit.jupiter.api.Test;

class AggregationFunctionTest {

    /**
     * Wraps the call in a full query so the real parser resolves it. The cast expects the first
     * selected value to be a function reference, so a plain field name passed here would fail with
     * a ClassCastException.
     */
    private static QueryFunction function(String call) {
        return ((FunctionReference) ADQLQueryParser.parseQuery("select " + call + " from logs",
            FuzzyEventTypeResolver.noOpResolver()).getFields().get(0).getValueReference()).getQueryFunction();
    }

    /**
     * Builds a new schema from JSON on each call. Its three types cover the string, numeric and
     * date cases that the type checks below need.
     */
    private static QuerySchema schema() throws Exception {
        return new EventSchemaQuerySchema(EventSchemaBuilder.fromEventSchema(new ObjectMapper().readTree(
            "{\"eventType\":\"logs\",\"schema\":{\"host\":\"string\",\"status\":\"integer\",\"ts\":\"date\"}}")).build());
    }

    @Test
    void inputTypesAndOutputTypesFollowEachFunction() throws Exception {
        QuerySchema schema = schema();
        function("count(*)").validateArgumentTypes(schema);
        // sum refuses the star argument that count accepts above, and avg refuses the date field
        // that max accepts below.
        assertThrows(ADQLParsingException.class, () -> function("sum(*)").validateArgumentTypes(schema));
        assertThrows(ADQLParsingException.class, () -> function("avg(ts)").validateArgumentTypes(schema));
        function("max(ts)").validateArgumentTypes(schema);
        // min keeps its input's date type, stdev reports a float over an integer field, and
        // distinctcount reports an integer over a string field.
        assertEquals(EventFieldType.DATETIME, function("min(ts)").getOutputFieldMetadata(schema).getFieldType());
        assertEquals(EventFieldType.NUMBER_FLOAT, function("stdev(status)").getOutputFieldMetadata(schema).getFieldType());
        assertEquals(EventFieldType.NUMBER_INT, function("distinctcount(host)").getOutputFieldMetadata(schema).getFieldType());
    }

    @Test
    void termsIsLookedUpByItsInputAlone() {
        // Built directly from positional arguments instead of being parsed, so the second argument
        // is a long constant.
        TermsFunction terms = TermsFunction.from(FunctionArguments.positionalOnly(
            ImmutableList.of(FieldReference.named("id"), ConstantReference.of(5L))));
        // The full field keeps the size argument 5 but the default lookup drops it, so terms calls
        // on id that differ only in size share one lookup name.
        assertEquals("terms(id, 5)", terms.getFullField());
        assertEquals("terms(id)", terms.getDefaultLookup());
    }

    @Test
    void rangeArgumentsBecomeBucketsOpenAtTheEnds() {
        // Worked example: the bare 10 becomes a bucket open below 10, the pair (10, 20) becomes a
        // bounded bucket, and the bare 20 becomes a bucket open above 20. Bounds come back as
        // doubles, hence 10.0 and 20.0.
        RangeFunction range = (RangeFunction) function("range(status, 10, (10, 20), 20)");
        assertEquals("[(,10.0), (10.0,20.0), (20.0,)]", range.getDoubleRangeBuckets().toString());
    }
}
