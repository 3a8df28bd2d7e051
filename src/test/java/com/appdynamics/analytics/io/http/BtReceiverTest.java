package com.appdynamics.analytics.io.http;

import static com.appdynamics.analytics.agent.AgentFixture.ACCOUNT;
import static com.appdynamics.analytics.agent.AgentFixture.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.agent.AgentFixture;
import com.appdynamics.analytics.agent.executor.AgentExecutor;
import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.EventsServiceStub;

/**
 * Business-transaction events POSTed to the started agent, which publishes them to the events-service
 * stand-in; the receiver's account and key are those of the shipped configuration.
 */
class BtReceiverTest {

    private static final String APPLICATION_PORT = "dw.server.applicationConnectors[0].port";
    private static final String BT_EVENT_TYPE = "biz_txn";
    private static final File ID_FILE = new File("analytics-agent.id");
    @TempDir
    static Path dir;
    private static EventsServiceStub service;
    private static List<String> settings;
    private static String receiver;

    @BeforeAll
    static void start() throws Exception {
        service = AgentFixture.eventsService(0);
        try (NioAnalyticsClient client = AgentFixture.client(service)) {
            client.registerEventType(ACCOUNT, KEY, BT_EVENT_TYPE, "{\"schema\":{\"bt\":\"string\"}}").get();
        }
        settings = AgentFixture.overrideShipped("http://localhost:" + service.getPort(), dir.resolve("jobs"), dir.resolve("watermarks"));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty(APPLICATION_PORT, String.valueOf(port));
        receiver = "http://localhost:" + port + "/bizTxns/";
        assertEquals(0, AgentExecutor.run("start"));
    }

    @AfterAll
    static void stop() throws Exception {
        AgentExecutor.run("stop", ID_FILE.getPath());
        AgentFixture.await(() -> !ID_FILE.exists(), "the agent to stop");
        service.close();
        settings.forEach(System::clearProperty);
    }

    private static int post(String path, String accessKey, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(receiver + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (accessKey != null) {
            connection.setRequestProperty(BtReceiver.HTTP_ACCESS_KEY_HEADER, accessKey);
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }

    private static int published() {
        try (NioAnalyticsClient client = AgentFixture.client(service)) {
            JsonNode hits = new ObjectMapper().readTree(client.searchEvents(ACCOUNT, KEY, BT_EVENT_TYPE, "{}")).get("hits");
            return hits.size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aPostedEventWithTheRightKeyArrivesAtTheEventsService() throws Exception {
        int before = published();
        assertEquals(202, post("customer1", "changeme", "{\"bt\":\"checkout\",\"ms\":12}"));
        AgentFixture.await(() -> published() == before + 1, "the business transaction");
    }

    @Test
    void aWrongOrMissingKeyOrAWrongAccountIsRefusedAndNothingIsPublished() throws Exception {
        int before = published();
        assertEquals(401, post("customer1", "wrong", "{\"bt\":\"a\"}"));
        assertEquals(401, post("customer1", null, "{\"bt\":\"b\"}"));
        assertEquals(401, post("other", "changeme", "{\"bt\":\"c\"}"));
        assertEquals(401, post("", "changeme", "{\"bt\":\"d\"}"));
        Thread.sleep(2000);
        assertEquals(before, published());
    }
}
