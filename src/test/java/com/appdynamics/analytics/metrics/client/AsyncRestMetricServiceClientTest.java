/*
 * Runs the asynchronous metric service client against a local stub service that is started once
 * for the whole class on a free port, with one client shared by the tests. Setup sends one
 * validation request before any test runs, and teardown closes the client before the stub. The
 * tests create, delete and search metric configurations, validate queries, ping the service, and
 * check that a metric registry receives the connection-pool gauges. Two tests build their own
 * clients: one carries a metrics configuration, and one points at a port with no listener so that
 * argument checks can be told apart from network failures.
 */
package com.appdynamics.analytics.metrics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.util.MetricsConfig;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchFailure;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponse;
import com.codahale.metrics.MetricRegistry;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.MetricsServiceStub;

class AsyncRestMetricServiceClientTest {
    /**
     * The query used for every configuration and for the valid validation case; its lower-cased
     * form is the expected transformed query.
     */
    private static final String QUERY = "SELECT count(*) FROM transactions";
    /**
     * START and END bound every search made through search(), and the first hit's windowed
     * aggregation is expected to begin at START.
     */
    private static final Instant START = Instant.parse("2026-12-01T00:00:00Z");
    private static final Instant END = Instant.parse("2026-12-01T01:00:00Z");

    /**
     * Shared by all tests: created in start() and closed in stop().
     */
    private static MetricsServiceStub stub;
    private static AsyncRestMetricServiceClient client;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the stub pick a free port, which is read back through getPort(); the same
        // "key" is then passed as the credential in each call.
        stub = new MetricsServiceStub(0, "key");
        client = AsyncRestMetricServiceClient.builder("http", "localhost", stub.getPort()).build();
        // the first request warms the stand-in up, so that the ping's 100 ms are the ping's own
        client.validateMetricQuery("user", "key", "acme", new MetricValidationRequest(QUERY)).get();
    }

    @AfterAll
    static void stop() throws Exception {
        client.close();
        stub.close();
    }

    /**
     * Searches the given account for the ids over START to END and waits for the result with
     * get().
     */
    private static MetricSearchResponse search(String account, MetricIdentifier... ids) {
        return client.searchMetrics("user", "key", account, new MetricSearchRequest(List.of(ids), START, END)).get();
    }

    @Test
    void createdConfigurationsAreFoundAndAnUnknownMetricIsAFailure() {
        // The account part is mixed-case here, while the search below passes the lower-case
        // account, and the test still expects this id as the first hit.
        MetricIdentifier id = new MetricIdentifier("Acme", 1L);
        // Creation yields no body, so the awaited result is null.
        assertNull(client.createMetricConfigurations("user", "key", List.of(new MetricConfiguration(id, QUERY))).get());

        // Searches one created id and one that was never created; the second one must come back as
        // the only failure, with METRIC_NOT_FOUND.
        MetricSearchResponse response = search("acme", id, new MetricIdentifier("acme", 2L));

        assertEquals(id, response.getHits().get(0).getMetricId());
        assertEquals(START, response.getHits().get(0).getWindowedAggregation().getStartTime());
        assertEquals(1, response.getFailures().size());
        assertEquals(MetricSearchFailure.ErrorCode.METRIC_NOT_FOUND, response.getFailures().get(0).getCode());
    }

    @Test
    void deletedAndForceDeletedConfigurationsAreGone() {
        MetricIdentifier deleted = new MetricIdentifier("globex", 1L);
        MetricIdentifier forceDeleted = new MetricIdentifier("globex", 2L);
        client.createMetricConfigurations("user", "key",
                List.of(new MetricConfiguration(deleted, QUERY), new MetricConfiguration(forceDeleted, QUERY))).get();

        // One id goes through the normal delete and the other through the force delete; both paths
        // must leave the metric unsearchable, giving no hits and two failures.
        client.deleteMetricConfigurations("user", "key", List.of(deleted)).get();
        client.forceDeleteMetricConfigurations("user", "key", List.of(forceDeleted)).get();

        MetricSearchResponse response = search("globex", deleted, forceDeleted);
        assertTrue(response.getHits().isEmpty());
        assertEquals(2, response.getFailures().size());
    }

    @Test
    void aMetricQueryIsValidatedByParsingIt() {
        // Validation parses the query: a parsable one comes back valid with a lower-cased form,
        // and an unparsable one comes back invalid with no transformed query.
        MetricValidationResponse good = client.validateMetricQuery("user", "key", "acme",
                new MetricValidationRequest(QUERY)).get();
        MetricValidationResponse broken = client.validateMetricQuery("user", "key", "acme",
                new MetricValidationRequest("SELECT FROM WHERE")).get();

        assertTrue(good.isValid());
        assertEquals("select count(*) from transactions", good.getTransformedQuery());
        assertFalse(broken.isValid());
        assertNull(broken.getTransformedQuery());
    }

    @Test
    void pingsTheService() {
        // Passes as long as ping() returns without throwing.
        client.ping();
    }

    @Test
    void aMetricRegistryGetsTheConnectionPoolGauges() throws Exception {
        MetricRegistry registry = new MetricRegistry();
        // This client carries a MetricsConfig, so its gauges are registered under the two name
        // parts joined by dots; a request is made before the check, and the pool maximum is
        // expected to be 200.
        try (AsyncRestMetricServiceClient instrumented = AsyncRestMetricServiceClient.builder("http", "localhost",
                stub.getPort(), new MetricsConfig(registry, "clients", "metrics")).build()) {
            instrumented.validateMetricQuery("user", "key", "acme", new MetricValidationRequest(QUERY)).get();

            assertEquals(200, registry.getGauges().get("clients.metrics.max-connections").getValue());
        }
    }

    @Test
    void blankPrincipalOrEmptyListIsRefusedBeforeAnyRequest() throws Exception {
        // Opening and then closing a server socket on port 0 yields a port that was free a moment
        // ago and now has no listener, so any request sent there is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try (AsyncRestMetricServiceClient unreachable =
                     AsyncRestMetricServiceClient.builder("http", "127.0.0.1", closedPort).build()) {
            // A blank principal and an empty id list must throw from the call itself, before any
            // future exists, which is why these two lambdas do not call get().
            assertThrows(IllegalArgumentException.class, () -> unreachable.createMetricConfigurations(" ", "key",
                    List.of(new MetricConfiguration(new MetricIdentifier("acme", 1L), QUERY))));
            assertThrows(IllegalArgumentException.class,
                    () -> unreachable.deleteMetricConfigurations("user", "key", List.of()));
            // A request that does go out fails on the closed port.
            ClientException refused = assertThrows(ClientException.class,
                    () -> unreachable.deleteMetricConfigurations("user", "key", List.of(new MetricIdentifier("acme", 1L))).get());
            // The refused connection arrives wrapped: the ClientException's cause is the
            // ConnectException.
            assertInstanceOf(ConnectException.class, refused.getCause());
        }
    }

    @Test
    void anInvalidConfigurationIsRejectedWithTheServiceErrorCode() {
        // An account part containing a space breaks the service's constraints; the 400 status and
        // the service's error code are carried on the RestException.
        RestException rejected = assertThrows(RestException.class, () -> client.createMetricConfigurations("user", "key",
                List.of(new MetricConfiguration(new MetricIdentifier("a b", 1L), QUERY))).get());

        assertEquals(400, rejected.getStatusCode());
        assertEquals("Invalid.ConstraintViolations", rejected.getCode());
    }
}
