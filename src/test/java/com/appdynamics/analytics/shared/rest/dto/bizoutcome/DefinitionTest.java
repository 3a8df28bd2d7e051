/*
 * Loads a sample business-outcome definition from a classpath resource, changes one part of its
 * JSON tree, binds it to a Definition and runs Reader.validate on it. The unchanged sample must
 * pass. Each change must fail with a ConfigurationException whose message contains the expected
 * text. The public checkout method is reused by the client tests to build definitions.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.shared.rest.dto.validation.ConfigurationException;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

public class DefinitionTest {

    /** The checkout definition, changed as given, then read. */
    public static Definition checkout(Consumer<ObjectNode> change) throws Exception {
        // The resource is read as a mutable tree instead of straight into a Definition, so a test
        // can edit it before binding.
        ObjectNode json = (ObjectNode) Reader.DEFAULT_JSON_MAPPER.readTree(
                DefinitionTest.class.getResourceAsStream("/bizoutcome/checkout-definition.json"));
        change.accept(json);
        // Binding happens after the change, so each test edits the raw JSON and the edit takes
        // effect when it is bound.
        return Reader.DEFAULT_JSON_MAPPER.treeToValue(json, Definition.class);
    }

    /**
     * Checks only that the message contains the text, because a definition with several problems
     * can report more than one error.
     */
    private static void assertInvalid(String expected, Consumer<ObjectNode> change) throws Exception {
        Definition definition = checkout(change);
        String message = assertThrows(ConfigurationException.class, () -> Reader.validate(definition)).getMessage();
        assertTrue(message.contains(expected), message);
    }

    @Test
    void milestonesKeysExpressionsAndThresholdsAreChecked() throws Exception {
        // The unchanged sample, with a change that does nothing, must pass validation.
        Reader.validate(checkout(json -> { }));

        assertInvalid("Milestones [cart] and [paid] have same depth.",
                json -> ((ObjectNode) json.path("milestones").get(1)).put("depth", 0));
        assertInvalid("Primary Key fields must have same name in all the milestones. Found multiple names: [id, orderId].",
                json -> ((ObjectNode) json.path("milestones").get(1).path("fields").get(0)).put("to", "id"));
        assertInvalid("Cannot apply operator [+] to fields of type [string] and [float].",
                json -> ((ObjectNode) json.path("derivedFields").get(0).path("expression").path("lhs")).put("term", "orderId"));
        assertInvalid("Stall duration should be set to 2 hours.",
                json -> ((ObjectNode) json.path("userExperienceConfig").path("stallThreshold")).put("duration", 3));
    }

    @Test
    void missingOrMistypedPartsAreReportedAsViolations() throws Exception {
        // Removing the milestones fails the check that needs at least two milestones, instead of
        // failing when the JSON is bound.
        assertInvalid("There must be at least two milestones.", json -> json.remove("milestones"));
        assertInvalid("durationUnit must be one of the supported types",
                json -> ((ObjectNode) json.path("userExperienceConfig").path("slowThreshold")).remove("durationUnit"));
        assertInvalid("Conditions must not be null.",
                json -> ((ObjectNode) json.path("derivedFields").get(0)).putObject("expression").put("type", "case"));
        assertInvalid("Mismatch between the provided data type [float] and the corresponding value [null].",
                json -> ((ObjectNode) json.path("milestones").get(0).path("source")).putArray("additionalFilters")
                        .addObject().put("lhs", "amount").put("operator", ">").put("rhsType", "float"));
        // An unsupported type does not stop the value check of the filters after it.
        assertInvalid("Mismatch between the provided data type [integer] and the corresponding value [many].",
                json -> {
                    // The first filter uses the type "map", which the check does not support; the
                    // second has an integer type with the value "many", and that second mismatch
                    // must still be reported.
                    com.fasterxml.jackson.databind.node.ArrayNode filters = ((ObjectNode) json.path("milestones").get(0)
                            .path("source")).putArray("additionalFilters");
                    filters.addObject().put("lhs", "amount").put("operator", ">").put("rhs", "1").put("rhsType", "map");
                    filters.addObject().put("lhs", "count").put("operator", ">").put("rhs", "many").put("rhsType", "integer");
                });
    }
}
