/*
 * Starts a full agent through AgentExecutor, with its shipped settings overridden to send to an
 * events service on a free port, then posts business-transaction events to the agent's HTTP
 * receiver and checks what reaches the service. start registers the biz_txn event type, points the
 * agent's HTTP connector at a free port through a system property, and runs the start command.
 * stop runs the stop command when the agent's id file exists, waits for that file to go, closes
 * the service and clears the overridden properties. post sends one request, and btNames collects
 * the btName of each event the service's search returns.
 */
package com.appdynamics.analytics.io.http;

import static com.appdynamics.analytics.agent.AgentFixture.ACCOUNT;
import static com.appdynamics.analytics.agent.AgentFixture.KEY;
import static com.appdynamics.analytics.agent.AgentFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.appdynamics.analytics.agent.AgentFixture;
import com.appdynamics.analytics.agent.executor.AgentExecutor;
import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.EventsServiceStub;

/**
 * Business-transaction events POSTed to the started agent, with its shipped configuration pointed at the
 * events-service stand-in; the receiver there authenticates with account customer1 and key "changeme".
 */
class BtReceiverTest {

    private static final String EVENT_TYPE = "biz_txn";
    private static final String RECEIVER_KEY = "changeme";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Static, so JUnit gives one temporary directory to the whole class; it holds the agent's jobs
     * and watermarks.
     */
    @TempDir
    static Path dir;
    private static EventsServiceStub service;
    /**
     * Property names set by overrideShipped, kept so that stop can clear each one.
     */
    private static List<String> settings;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is passed in, and the port actually used is read back later with getPort.
        service = AgentFixture.eventsService(0);
        try (NioAnalyticsClient client = AgentFixture.client(service)) {
            // get waits for the registration, so the event type exists before the agent starts.
            client.registerEventType(ACCOUNT, KEY, EVENT_TYPE, "{\"schema\":{\"btName\":\"string\"}}").get();
        }
        settings = new ArrayList<>(AgentFixture.overrideShipped("http://localhost:" + service.getPort(), dir.resolve("jobs"), dir.resolve("watermarks")));
        // Opening and closing a socket on port 0 finds a port that was free a moment ago; the
        // agent's first application connector is then told to use it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("dw.server.applicationConnectors[0].port", String.valueOf(port));
        assertEquals(0, AgentExecutor.run("start"));
    }

    @AfterAll
    static void stop() throws Exception {
        // The agent is stopped only when its id file is present, and that file's path is handed to
        // the stop command.
        File idFile = new File("analytics-agent.id");
        if (idFile.exists()) {
            assertEquals(0, AgentExecutor.run("stop", idFile.getPath()));
            // Waits until the id file is gone before closing the service the agent sends to.
            await(() -> !idFile.exists(), "the agent to stop");
        }
        service.close();
        settings.forEach(System::clearProperty);
    }

    @Test
    void anEventPostedWithTheAccountAndKeyArrivesAtTheEventsService() throws Exception {
        assertEquals(200, post("/bt/" + ACCOUNT, RECEIVER_KEY, "{\"btName\":\"checkout\"}"));
        // The 200 answer comes before the event is searchable, so this waits on the condition
        // instead of checking once.
        await(() -> btNames().contains("checkout"), "the posted event");
    }

    @Test
    void aWrongOrMissingKeyOrAWrongOrMissingAccountIsRefusedAndNothingIsPublished() throws Exception {
        // Four refusals: a wrong key, no key header, an account other than the configured one, and
        // no account in the path. Each one answers 401.
        assertEquals(401, post("/bt/" + ACCOUNT, "wrong", "{\"btName\":\"refused\"}"));
        assertEquals(401, post("/bt/" + ACCOUNT, null, "{\"btName\":\"refused\"}"));
        assertEquals(401, post("/bt/other", RECEIVER_KEY, "{\"btName\":\"refused\"}"));
        assertEquals(401, post("/bt/", RECEIVER_KEY, "{\"btName\":\"refused\"}"));
        // published in order: once this one is there, any refused one before it would be there too
        assertEquals(200, post("/bt/" + ACCOUNT, RECEIVER_KEY, "{\"btName\":\"accepted\"}"));
        await(() -> btNames().contains("accepted"), "the accepted event");
        // Checked once, not awaited, relying on the publishing order noted above.
        assertFalse(btNames().contains("refused"));
    }

    private static int post(String path, String key, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        // A null key leaves the header out entirely, so the request tests a missing key and not an
        // empty one.
        if (key != null) {
            request.header(BtReceiver.HTTP_ACCESS_KEY_HEADER, key);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    private static List<String> btNames() {
        List<String> names = new ArrayList<>();
        try (NioAnalyticsClient client = AgentFixture.client(service)) {
            // Searches with an empty JSON body, and each entry of the hits array contributes its
            // btName as text.
            for (JsonNode hit : new ObjectMapper().readTree(client.searchEvents(ACCOUNT, KEY, EVENT_TYPE, "{}")).get("hits")) {
                names.add(hit.get("btName").asText());
            }
        } catch (Exception e) {
            // Wrapped as unchecked so that btNames can run inside the await condition lambda.
            throw new IllegalStateException(e);
        }
        return names;
    }
}
