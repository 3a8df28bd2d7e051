/*
 * Tests the business-outcome definition client and admin client together against one stub. Two
 * definitions are registered but only one is enabled, so the admin client's list of deployed names
 * shows that registering alone does not deploy. The test also checks the event types a definition
 * reads and how the service rejects a definition that breaks the DTO's own validation rules.
 */
package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionTest;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class BizOutcomeClientsTest {
    private static final String KEY = "key-1";

    /**
     * Builds a definition from the shared checkout resource through DefinitionTest.checkout, with
     * only its "name" replaced, so every definition here differs from the others by name alone.
     */
    private static Definition definition(String name) throws Exception {
        return DefinitionTest.checkout(json -> json.put("name", name));
    }

    @Test
    void createAndEnableADefinitionThenListTheDeployedNames() throws Exception {
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            BizOutcomeDefinitionClient definitions =
                    DefaultBizOutcomeDefinitionClient.builder("http", "localhost", service.getPort()).build();
            BizOutcomeAdminClient admin = DefaultBizOutcomeAdminClient.builder("http", "localhost", service.getPort()).build();

            // The returned string is the definition's id, which the enable and event-type lookups
            // below need; the id of "returns" is never used.
            String checkout = definitions.registerDefinition("acme", KEY, definition("checkout"));
            definitions.registerDefinition("acme", KEY, definition("returns"));
            // Enabling "checkout" with 7L returns a result whose first milestone is "cart".
            assertEquals("cart", definitions.enableDefinition("acme", KEY, checkout, 7L).getFirstMilestoneName());
            // Only "checkout" is listed because "returns" was registered but never enabled.
            assertEquals(List.of("checkout"), admin.getDeployedBizOutcomeDefinitionNames("acme", KEY));
            // Comparing key sets ignores order, so only which event types the checkout definition
            // reads is checked, not their order.
            assertEquals(Set.of("carts", "payments"),
                    definitions.findEventTypesInDefinition("acme", KEY, checkout).getEventTypeToInfo().keySet());

            // the service checks a definition as the DTO's rules say
            RestException invalid = assertThrows(RestException.class,
                    () -> definitions.registerDefinition("acme", KEY, definition("bad name")));
            // The name "bad name" contains a space, and the service reports the whole definition
            // as one "Invalid.ConstraintViolations" error whose message names the field.
            assertEquals("Invalid.ConstraintViolations", invalid.getCode());
            assertTrue(invalid.getMessage().contains("name"), invalid.getMessage());
        }
    }
}
