/*
 * Runs ADQL queries through the parser and then QueryNormalizationAndValidation.normalize against
 * a logs schema with host, status and latency. It checks that field names are folded to the
 * schema's case, that a bare selected field becomes a terms grouping, and that the star field
 * expands to the schema's fields in schema order. It also checks that unknown fields,
 * type-mismatched functions and mismatched filters raise ADQLParsingException. Every test goes
 * through the normalize helper, which shares one validator.
 */
package com.appdynamics.analytics.framework.adql.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.framework.addl.EventSchemaBuilder;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EventSchemaQuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class QueryNormalizationAndValidationTest {

    private static final String SCHEMA_JSON =
        "{\"eventType\":\"logs\",\"schema\":{\"host\":\"string\",\"status\":\"integer\",\"latency\":\"float\"}}";

    /**
     * The first argument is 3. The lambda does nothing for any function, query and schema, so the
     * refusals below come from the rest of normalization and the schema.
     */
    private static final ParsedQueryFieldValidator VALIDATOR =
        new ParsedQueryFieldValidator(3, (function, query, schema) -> { });

    /**
     * Builds the schema anew on each call, then parses with the no-op event type resolver before
     * normalizing.
     */
    private static ParsedQuery normalize(String adql) throws Exception {
        QuerySchema schema = new EventSchemaQuerySchema(
            EventSchemaBuilder.fromEventSchema(new ObjectMapper().readTree(SCHEMA_JSON)).build());
        ParsedQuery parsed = ADQLQueryParser.parseQuery(adql, FuzzyEventTypeResolver.noOpResolver());
        return QueryNormalizationAndValidation.normalize(parsed, schema, VALIDATOR);
    }

    @Test
    void normalizesNamesAndExpandsTheAllFieldAgainstTheSchema() throws Exception {
        // Mixed-case HOST, Latency and STATUS all resolve to the lower-case schema fields, and the
        // alias c is accepted in ORDER BY.
        ParsedQuery query = normalize("select HOST, avg(Latency), count(*) AS c from logs where STATUS >= 500 ORDER BY c DESC LIMIT 10");
        assertEquals("terms(host)", query.getFields().get(0).getValueReference().getDefaultLabel());
        assertEquals("avg(latency)", query.getFields().get(1).getValueReference().getDefaultLabel());
        assertEquals("status >= 500", query.getFilter().toString());

        // The expanded labels follow the order in which the schema JSON lists its fields: host,
        // status, latency.
        assertEquals("[host, status, latency]", normalize("select * from logs").getFields().stream()
            .map(LabeledReference::getLabel).collect(Collectors.toList()).toString());
    }

    @Test
    void aFieldTheSchemaLacksIsRejected() {
        // The message names the offending field in brackets. It is also passed as the assertion
        // message, so a mismatch shows the full text.
        ADQLParsingException e = assertThrows(ADQLParsingException.class, () -> normalize("select nope from logs"));
        assertTrue(e.getMessage().contains("Unrecognized field: [nope]"), e.getMessage());
    }

    @Test
    void functionsAndFiltersMustFitTheFieldTypes() {
        // Each of these is refused: sum over the string host, like over the float latency, and the
        // integer status compared with a quoted string.
        assertThrows(ADQLParsingException.class, () -> normalize("select sum(host) from logs"));
        assertThrows(ADQLParsingException.class, () -> normalize("select host from logs where latency like 'a*'"));
        assertThrows(ADQLParsingException.class, () -> normalize("select host from logs where status = 'abc'"));
    }
}
