package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class BizOutcomeClientsTest {
    private static final String KEY = "key-1";
    private static final String MILESTONE = "{'name':'%s','depth':%d,'source':{'eventType':'%s'},"
            + "'fields':[{'from':'id','to':'orderId','key':true,'fieldType':'string'}]}";
    private static final String THRESHOLD = "{'type':'STANDARD_DEVIATION','value':2,'duration':%d,'durationUnit':'HOURS'}";

    private static Definition definition(String name) throws Exception {
        String json = "{'name':'" + name + "','milestones':[" + String.format(MILESTONE, "cart", 0, "carts") + ","
                + String.format(MILESTONE, "paid", 1, "payments") + "],'userExperienceConfig':{'slowThreshold':"
                + String.format(THRESHOLD, 1) + ",'verySlowThreshold':" + String.format(THRESHOLD, 1) + ",'stallThreshold':"
                + String.format(THRESHOLD, 2) + "}}";
        return Reader.DEFAULT_JSON_MAPPER.readValue(json.replace('\'', '"'), Definition.class);
    }

    @Test
    void createAndEnableADefinitionThenListTheDeployedNames() throws Exception {
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            BizOutcomeDefinitionClient definitions =
                    DefaultBizOutcomeDefinitionClient.builder("http", "localhost", service.getPort()).build();
            BizOutcomeAdminClient admin = DefaultBizOutcomeAdminClient.builder("http", "localhost", service.getPort()).build();

            String checkout = definitions.registerDefinition("acme", KEY, definition("checkout"));
            definitions.registerDefinition("acme", KEY, definition("returns"));
            assertEquals("cart", definitions.enableDefinition("acme", KEY, checkout, 7L).getFirstMilestoneName());
            assertEquals(List.of("checkout"), admin.getDeployedBizOutcomeDefinitionNames("acme", KEY));

            // the service checks a definition as the DTO's rules say
            RestException invalid = assertThrows(RestException.class,
                    () -> definitions.registerDefinition("acme", KEY, definition("bad name")));
            assertEquals("Invalid.ConstraintViolations", invalid.getCode());
            assertTrue(invalid.getMessage().contains("name"), invalid.getMessage());
        }
    }
}
