/*
 * Checks that the default exception mappers turn exceptions into JSON error responses that carry
 * the expected status and that the client's RestException can parse back. The map helper finds the
 * mapper whose handled type sits nearest the exception in its superclass chain and runs it. It
 * then serializes the response entity with Jackson and checks that the status and code survive the
 * round trip. The test inspects the returned JSON tree for four kinds of exception.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.auth.AccountExpiredException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.cluster.ClusterNotFoundException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.reflect.TypeToken;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.junit.jupiter.api.Test;

class ExceptionMapperProviderTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Picks the mapper whose exception type is the closest to the thrown one, as JAX-RS does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonNode map(Exception exception, int expectedStatus) throws Exception {
        ExceptionMapper best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (ExceptionMapper<? extends Exception> mapper : ExceptionMapperProvider.provideDefaultExceptionMappers()) {
            // Guava resolves the type argument the mapper's class binds to ExceptionMapper's E, so
            // a mapper of ExceptionMapper<ClusterNotFoundException> yields
            // ClusterNotFoundException.
            Class<?> handled = TypeToken.of(mapper.getClass()).resolveType(ExceptionMapper.class.getTypeParameters()[0]).getRawType();
            int distance = 0;
            // Counts superclass steps down to the handled type; IllegalStateException against a
            // mapper of Exception goes IllegalStateException, RuntimeException, Exception, giving
            // 2. An interface is never reached, so it gets the whole chain length.
            for (Class<?> c = exception.getClass(); c != null && c != handled; c = c.getSuperclass()) {
                distance++;
            }
            // The isInstance check drops unrelated mappers whose walk merely ran out, and the
            // strict comparison keeps the earlier mapper on a tie.
            if (handled.isInstance(exception) && distance < bestDistance) {
                best = mapper;
                bestDistance = distance;
            }
        }
        Response response = best.toResponse(exception);
        assertEquals(expectedStatus, response.getStatus());
        assertEquals(MediaType.APPLICATION_JSON_TYPE, response.getMediaType());
        String body = MAPPER.writeValueAsString(response.getEntity());
        // the client reads the status and sub-status back from the body
        RestException read = RestException.fromErrorBody(response.getStatus(), body);
        JsonNode error = MAPPER.readTree(body);
        assertEquals(expectedStatus, read.getStatusCode());
        assertEquals(error.get("code").textValue(), read.getCode());
        return error;
    }

    @Test
    void eachExceptionBecomesTheJsonErrorBodyOfItsStatus() throws Exception {
        JsonNode notFound = map(new ClusterNotFoundException("c1"), 404);
        // This is an exact string match, so field order and the explicit null fields are part of
        // what is checked.
        assertEquals("{\"statusCode\":404,\"code\":\"Cluster.NotFound\",\"message\":\"Specified Cluster [c1] not found\","
                + "\"developerMessage\":null,\"logCorrelationId\":null}", notFound.toString());

        assertEquals("Auth.Expired", map(new AccountExpiredException("acme", null), 401).get("code").asText());

        // a plain WebApplicationException has no sub-status
        assertNull(map(new WebApplicationException(503), 503).get("code").textValue());

        // anything else is a 500 whose message hides the cause and whose correlation id ties it to the log
        JsonNode unknown = map(new IllegalStateException("secret detail"), 500);
        assertEquals("Unknown", unknown.get("code").asText());
        assertEquals("Unknown server error.", unknown.get("message").asText());
        assertNotNull(unknown.get("logCorrelationId").textValue());
    }
}
