/*
 * Exercises the admin, accounts, cluster-stats, query-management and job-scanner clients against
 * one stub, using the NIO client to create data first. The order matters. An event is published
 * before any index work so that an index exists. That index is rolled over and then compacted. The
 * event type registered at the start is what makes "orders" active for the account later. Each
 * client is built with its own builder from the same port and key.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.admin.accounts.RestAccountsServiceClient;
import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.appdynamics.analytics.shared.rest.client.cluster.ClusterStatsClient;
import com.appdynamics.analytics.shared.rest.client.querymanagement.performance.RestQueryManagementClient;
import com.appdynamics.analytics.shared.rest.dto.cluster.ClusterStatsResponse;
import com.appdynamics.analytics.shared.rest.dto.rollover.IndexRetrievalStrategy;
import com.appdynamics.analytics.shared.rest.dto.rollover.RolloverRequest;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class AdminAndAccountClientsTest {
    private static final String KEY = "key-1";

    @Test
    void indicesAccountsAndClusterStatsOfTheEventsService() throws Exception {
        // Both resources are closed at the end of the block, the client before the stub, because
        // try-with-resources closes in reverse order.
        try (EventsServiceStub service = new EventsServiceStub(0, KEY);
             NioAnalyticsClient events = NioAnalyticsClient.builder("http", "localhost", service.getPort()).build()) {
            int port = service.getPort();
            // Each .get() waits for its call to finish, so the event type exists before the
            // publish and the publish is done before any index is read.
            events.registerEventType("acme", KEY, "orders", "{\"schema\":{\"id\":\"string\"}}").get();
            events.publishEvents("acme", KEY, "orders", "[{\"id\":\"1\"}]").get();

            DefaultEventServiceAdminClient admin = DefaultEventServiceAdminClient.builder("http", "localhost", port).build();
            // Indices are read as the "ops" account on cluster "local"; the first one listed is
            // the index the event went into.
            String index = admin.getIndicesToRoll("ops", KEY, "local", IndexRetrievalStrategy.ALL_INSERT).get(0);
            // A RolloverRequest with all five values null is enough to roll the index; the
            // response names the new index.
            String rolledTo = admin.rolloverIndex(KEY, "local", index,
                    new RolloverRequest(null, null, null, null, null)).getNewIndexName();
            // After the rollover, only the new index is listed for rolling.
            assertEquals(List.of(rolledTo), admin.getIndicesToRoll("ops", KEY, "local", IndexRetrievalStrategy.ALL_INSERT));
            // The old index becomes eligible for compaction; once compaction is forced, it leaves
            // that list.
            assertEquals(List.of(index), admin.getEligibleIndexCompactionIndices("ops", KEY, "local").getIndices());
            admin.forceCompaction("ops", KEY, "local", index);
            assertEquals(List.of(), admin.getEligibleIndexCompactionIndices("ops", KEY, "local").getIndices());
            // This call passes as long as it does not throw.
            admin.markDeadJobs("ops", KEY);
            // Cluster "other" is unknown, so the call fails with code "Cluster.NotFound" instead
            // of returning an empty list.
            RestException noCluster = assertThrows(RestException.class, () -> admin.getIndicesToRoll("ops", KEY, "other",
                    IndexRetrievalStrategy.ALL_INSERT));
            assertEquals("Cluster.NotFound", noCluster.getCode());

            RestAccountsServiceClient accounts = RestAccountsServiceClient.builder("http", "localhost", port).build();
            accounts.accountConfigurationsUpdated(KEY, List.of(new AccountServiceClient.Account().setAccountName("acme")
                    .setActive(true)));
            // The account is active because of the configuration update just sent.
            assertTrue(accounts.isAccountActive(KEY, "acme"));
            // "orders" counts as active because it was registered at the start; "carts" never was.
            assertTrue(accounts.isEventTypeActiveForAccount(KEY, "acme", "orders"));
            assertFalse(accounts.isEventTypeActiveForAccount(KEY, "acme", "carts"));
            assertEquals("Account.NotFound",
                    assertThrows(RestException.class, () -> accounts.isAccountActive(KEY, "other")).getCode());

            ClusterStatsResponse stats = ClusterStatsClient.builder("http", "localhost", port).build()
                    .getClusterStats("acme", KEY, "local");
            assertEquals("local", stats.getClusterName());
            // The count of bytes used is above zero only because an event was published earlier.
            assertTrue(stats.getClusterStats().getBytesUsed() > 0);
            RestQueryManagementClient.builder("http", "localhost", port).build().handleLongRunningQueries(KEY, "local", false);
        }
    }

    @Test
    void theJobScannerMarksDeadJobs() throws Exception {
        // The stub takes a third argument of true here; the test passes if markDeadJobs returns
        // without throwing.
        try (EventsServiceStub scanner = new EventsServiceStub(0, KEY, true)) {
            AsyncJobScannerClient.builder("http", "localhost", scanner.getPort()).build().markDeadJobs("ops", KEY);
        }
    }

    @Test
    void cancellingLongRunningQueriesMoreTimesThanThePoolHoldsConnections() throws Exception {
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            RestQueryManagementClient client = RestQueryManagementClient.builder("http", "localhost", service.getPort()).build();
            // Twenty-five calls in a row must finish within ten seconds, and the assertion stops
            // them when that time runs out. A call that blocks, for example while waiting for a
            // connection that earlier calls never gave back, fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
                for (int i = 0; i < 25; i++) {
                    client.handleLongRunningQueries(KEY, "local", false);
                }
            });
        }
    }
}
