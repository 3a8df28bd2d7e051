/*
 * Starts the agent through AgentExecutor with system properties that point the agent:sync module
 * of the shipped analytics-agent.yml at a ControllerStub. The tests cover registration, the waits
 * between refused registrations, file and syslog sources sent by the controller, and disabling or
 * removing those sources. They also cover the health carried in requests and the absence of any
 * sync under the disabled controller URL. configure finds the module's index and shortens the
 * intervals; stop shuts the agent, both stubs and the properties after each test.
 */
package com.appdynamics.analytics.agent.sync;

import static com.appdynamics.analytics.agent.AgentFixture.await;
import static com.appdynamics.analytics.agent.AgentFixture.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.agent.AgentFixture;
import com.appdynamics.analytics.agent.executor.AgentExecutor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ControllerStub;
import stubs.EventsServiceStub;

/**
 * The controller jobs through the started agent, its shipped configuration pointed at the controller and
 * events-service stand-ins.
 */
class AgentSyncJobsTest {

    /**
     * Written by the started agent and removed when it stops.
     */
    private final File idFile = new File("analytics-agent.id");
    @TempDir
    Path dir;
    private EventsServiceStub events;
    private ControllerStub controller;
    private List<String> settings;
    /**
     * Index of the agent:sync entry in the modules list, used to build the override property
     * names.
     */
    private int syncModule;

    @BeforeEach
    void configure() throws Exception {
        events = AgentFixture.eventsService(0);
        controller = new ControllerStub(0, AgentFixture.ACCOUNT, AgentFixture.KEY);
        settings = AgentFixture.overrideShipped("http://localhost:" + events.getPort(),
                Files.createDirectories(dir.resolve("jobs")), dir.resolve("watermarks"));
        JsonNode modules;
        // The shipped YAML is read from the classpath so the overrides target the right module
        // entry rather than a fixed index.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("analytics-agent.yml")) {
            modules = new ObjectMapper(new YAMLFactory()).readTree(in).get("modules");
        }
        while (!modules.get(syncModule).get("uri").asText().equals("agent:sync")) {
            syncModule++;
        }
        sync("controllerUrl", controller.getUrl());
        sync("accessKey", AgentFixture.KEY);
        sync("agentTags", "env=test");
        // Intervals of 200 ms with an 800 ms failure cap keep syncs and retries fast; the retry
        // test's expected waits rest on these values.
        for (String interval : List.of("syncSuccessInterval", "syncFailureBaseInterval")) {
            sync(interval + ".time", "200");
            sync(interval + ".timeUnit", "MILLISECONDS");
        }
        sync("syncFailureMaxInterval.time", "800");
        sync("syncFailureMaxInterval.timeUnit", "MILLISECONDS");
    }

    @AfterEach
    void stop() throws Exception {
        if (idFile.exists()) {
            assertEquals(0, AgentExecutor.run("stop", idFile.getPath()));
            await(() -> !idFile.exists(), "the agent to stop");
        }
        controller.close();
        events.close();
        settings.forEach(System::clearProperty);
    }

    private void sync(String key, String value) {
        // With the module at index 2, accessKey becomes dw.modules[2].configuration.accessKey;
        // each name is recorded so stop can clear it.
        String name = "dw.modules[" + syncModule + "].configuration." + key;
        System.setProperty(name, value);
        settings.add(name);
    }

    @Test
    void theAgentRegistersAndSyncsWithTheIdItIsGiven() throws Exception {
        assertEquals(0, AgentExecutor.run("start"));
        // By the time a configuration sync has arrived, the registration read below is in place.
        await(() -> !controller.getConfigurationRequests().isEmpty(), "a configuration sync");

        // The stub keeps the registered agent under id 1.
        JsonNode registration = controller.getAgents().get(1L);
        assertEquals("analytics-agent", registration.get("name").asText());
        assertFalse(registration.get("hostName").asText().isEmpty());
        assertTrue(registration.get("majorVersion").isInt() && registration.get("agentPointRelease").isInt());
        assertEquals("test", registration.get("agentTags").get("env").asText());
        assertTrue(registration.get("agentTags").has("ip-address"));
    }

    @Test
    void aWrongAccessKeyIsRetriedWithGrowingWaits() throws Exception {
        sync("accessKey", "wrong-key");
        assertEquals(0, AgentExecutor.run("start"));
        await(() -> controller.getRefusedAt().size() >= 5, "five refused registrations");

        List<Long> at = controller.getRefusedAt();
        // Gaps between consecutive refused registrations, in milliseconds.
        long first = at.get(1) - at.get(0);
        long second = at.get(2) - at.get(1);
        long third = at.get(3) - at.get(2);
        long fourth = at.get(4) - at.get(3);
        // 200, 400, 800, then capped at 800 (uncapped the fourth would be 1600)
        assertTrue(first >= 200 && second >= 400 && third >= 800 && fourth >= 800 && fourth < 1500, "waits " + at);
        // A refused key never leads to a registered agent.
        assertTrue(controller.getAgents().isEmpty());
    }

    @Test
    void fileSourcesFromTheControllerRunAreReplacedDisabledAndRemoved() throws Exception {
        Path first = Files.createDirectories(dir.resolve("first")).resolve("app.log");
        Path second = Files.createDirectories(dir.resolve("second")).resolve("app.log");
        Files.writeString(first, "a1\na2\n");
        Files.writeString(second, "b1\n");
        // Source "app" reads *.log in the first directory.
        controller.putSource(fileSource("app", first.getParent()));
        assertEquals(0, AgentExecutor.run("start"));
        await(() -> messages(events).equals(List.of("a1", "a2")), "the lines of the first file");

        // Putting "app" again with the second directory replaces the source, so later lines of the
        // first file are not sent.
        controller.putSource(fileSource("app", second.getParent()));
        await(() -> messages(events).contains("b1"), "the line of the second file");
        appendAndExpectNoEvent(first, "a3\n");

        // Disabling all sources stops reading. Re-enabling resumes from where reading stopped, so
        // "b2", written while disabled, still arrives.
        controller.putSettings("{\"disableAllSources\":true}");
        appendAndExpectNoEvent(second, "b2\n");
        controller.putSettings("{\"disableAllSources\":false}");
        await(() -> messages(events).contains("b2"), "the line written while disabled");

        // Once removed, the source sends nothing more.
        controller.removeSource("app");
        appendAndExpectNoEvent(second, "b3\n");
    }

    @Test
    void aSyslogSourceFromTheControllerOpensItsPort() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // A NETWORK source listening on the free port found above over TCP.
        controller.putSource("{\"logSourceId\":\"net\",\"sourceName\":\"net\",\"collectionType\":\"NETWORK\",\"enabled\":true,"
                + "\"sourceType\":\"syslog\",\"numThreads\":1,\"timestampConfiguration\":{\"timestampRegexPattern\":\"MMM dd HH:mm:ss\"},"
                + "\"syslogConfigurationDTO\":{\"port\":" + port + ",\"protocol\":\"TCP\"}}");
        assertEquals(0, AgentExecutor.run("start"));
        // sent until it arrives: the port opens with the sync that brings the source
        await(() -> {
            // A refused connection returns false, so await tries again.
            try (Socket socket = new Socket("localhost", port); OutputStream out = socket.getOutputStream()) {
                out.write("<13>hello from syslog\n".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                return false;
            }
            return messages(events).contains("<13>hello from syslog");
        }, "the syslog message");
    }

    @Test
    void theRequestsCarryTheHealthAndTheControllerCheckFollowsTheSync() throws Exception {
        assertEquals(0, AgentExecutor.run("start"));
        await(() -> controller.getConfigurationRequests().size() >= 2, "two configuration syncs");
        // The first configuration request carries both pipelines as healthy, and the registration
        // carries the same health object.
        JsonNode health = controller.getConfigurationRequests().get(0).get("agentHealth");
        assertTrue(health.get("logsHealthy").asBoolean() && health.get("bizTxnsHealthy").asBoolean(), health.toString());
        assertEquals(health, controller.getAgents().get(1L).get("agentHealth"));
        assertTrue(healthCheck().contains("\"analytics-agent\":{\"healthy\":true"), healthCheck());

        // With the controller gone, later syncs fail and the agent's health check reports it.
        controller.close();
        await(() -> healthCheck().contains("Controller: Failed to sync during [configuration]"), "the controller check to fail");
    }

    @Test
    void withTheDisabledControllerUrlNoSyncThreadRuns() throws Exception {
        // With the disabled fake URL no sync thread, registration or Controller health entry is
        // expected.
        sync("controllerUrl", AnalyticsAgentSyncConfiguration.DISABLED_CONTROLLER_MODE_FAKE_URL);
        assertEquals(0, AgentExecutor.run("start"));
        // Half a second spans more than two sync intervals, giving a sync thread time to appear.
        Thread.sleep(500);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("analytics-agent-sync-thread")));
        assertTrue(controller.getAgents().isEmpty());
        assertFalse(healthCheck().contains("Controller"), healthCheck());
    }

    private static String fileSource(String id, Path directory) {
        return "{\"logSourceId\":\"" + id + "\",\"sourceName\":\"" + id + "\",\"collectionType\":\"FILE\",\"enabled\":true,"
                + "\"sourceType\":\"app-log\",\"numThreads\":1,\"timestampConfiguration\":{\"timestampRegexPattern\":\"yyyy-MM-dd\"},"
                + "\"fileConfigurationDTO\":{\"path\":\"" + directory + "/*.log\"}}";
    }

    /**
     * Waits for two more configuration syncs, so that the last change on the controller is applied, appends the
     * line and checks after a while that it did not arrive.
     */
    private void appendAndExpectNoEvent(Path file, String line) throws Exception {
        // Two more syncs are awaited because the sync already under way may have started before
        // the change.
        int syncs = controller.getConfigurationRequests().size();
        await(() -> controller.getConfigurationRequests().size() >= syncs + 2, "the change to be synced");
        Files.writeString(file, line, StandardOpenOption.APPEND);
        Thread.sleep(3000);
        // The line is trimmed to match the event, which carries no newline.
        assertFalse(messages(events).contains(line.trim()));
    }

    private String healthCheck() {
        // Returns the body on 200 and the error body otherwise, since a failing check answers with
        // another status. Any exception, such as a missing id file, returns its text so await
        // keeps polling.
        try (InputStream id = new FileInputStream(idFile)) {
            Properties properties = new Properties();
            properties.load(id);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(properties.getProperty("adminUrl") + "/healthcheck").openConnection();
            InputStream body = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
