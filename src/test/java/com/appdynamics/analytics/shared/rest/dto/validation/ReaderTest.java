/*
 * Binds JSON written with single quotes into DTOs through Reader.DEFAULT_JSON_MAPPER and checks
 * what Reader.validate accepts and rejects: business-outcome sources, derived fields with their
 * typed expressions, and SLM performance configurations. Each rejection is a
 * ConfigurationException, and several errors in one object come back together in one message.
 */
package com.appdynamics.analytics.shared.rest.dto.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DerivedField;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Source;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.BinaryExpression;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ReaderTest {

    private static <T> T read(String json, Class<T> type) throws Exception {
        // Swaps every single quote for a double quote so the JSON needs no escaping in Java
        // strings; any apostrophe inside a value would be swapped too.
        return Reader.DEFAULT_JSON_MAPPER.readValue(json.replace('\'', '"'), type);
    }

    @Test
    void aBusinessOutcomeSourceIsValidatedByItsOwnRules() throws Exception {
        // Operator "==" with the integer value "7" passes.
        Reader.validate(read("{'eventType':'orders','filters':[{'lhs':'app','operator':'==','rhs':'7','rhsType':'integer'}]}",
                Source.class));

        Source lessThan = read("{'eventType':'orders','filters':[{'lhs':'app','operator':'<','rhs':'x','rhsType':'integer'}]}",
                Source.class);
        // One validate call reports both problems, the "<" operator and the value "x" that is not
        // an integer, in one exception that gives the error count.
        ConfigurationException e = assertThrows(ConfigurationException.class, () -> Reader.validate(lessThan));
        assertTrue(e.getMessage().contains("Found [2] errors."), e.getMessage());
        assertTrue(e.getMessage().contains("has operator other than [==]"), e.getMessage());
        assertTrue(e.getMessage().contains("Mismatch between the provided data type [integer] and the corresponding value [x]"),
                e.getMessage());
    }

    @Test
    void aDerivedFieldReadsItsExpressionByTypeAndChecksItsName() throws Exception {
        // The %s placeholder is the derived field's "to" name, so the same expression can be tried
        // with two names.
        String json = "{'to':'%s','fieldType':'integer','expression':{'type':'binary','lhs':{'type':'term','term':'a'},"
                + "'operator':'+','rhs':{'type':'term','term':1}}}";
        DerivedField field = read(String.format(json, "total"), DerivedField.class);
        // The "type" value "binary" makes the mapper build a BinaryExpression.
        assertTrue(field.getExpression() instanceof BinaryExpression);
        // Only "a" is a field name; the numeric term 1 is a literal and is not counted as a field.
        assertEquals(ImmutableSet.of("a"), field.getExpression().extractAllFieldNames());
        Reader.validate(field);

        // The same field named "totalTime" fails validation where "total" passed.
        DerivedField reserved = read(String.format(json, "totalTime"), DerivedField.class);
        assertThrows(ConfigurationException.class, () -> Reader.validate(reserved));
    }

    @Test
    void anSlmConfigurationNeedsNormalAboveWarningAndErrorsOnlyWithAUserExperience() {
        PerformanceConfiguration config = new PerformanceConfiguration().setEventType("transactions").setIncludeErrors(true)
                .setNormalThresholdPercent(new BigDecimal("95")).setWarningThresholdPercent(new BigDecimal("90"));
        // A normal threshold of 95 above a warning of 90, with include errors true on
        // "transactions", passes.
        Reader.validate(config);

        // 90.0 and 90 are equal as numbers, and the check fails, so normal must be strictly
        // greater than warning.
        config.setNormalThresholdPercent(new BigDecimal("90.0"));
        assertTrue(assertThrows(ConfigurationException.class, () -> Reader.validate(config)).getMessage()
                .contains("normal threshold percent [90.0] was not greater than the warning threshold percent [90]"));

        // With include errors still true, changing the event type to "orders" is rejected.
        config.setNormalThresholdPercent(new BigDecimal("95")).setEventType("orders");
        assertTrue(assertThrows(ConfigurationException.class, () -> Reader.validate(config)).getMessage()
                .contains("can not set include errors to true with event type [orders]"));
    }
}
