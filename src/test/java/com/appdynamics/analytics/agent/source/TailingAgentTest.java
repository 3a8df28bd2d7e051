/*
 * Starts the agent through AgentExecutor with its shipped configuration overridden to read a
 * temporary job directory and publish to an EventsServiceStub. The test checks that after a stop
 * and a start, tailing resumes from the saved watermark: no line is sent twice, and a line left
 * unfinished while stopped is sent once completed. configure gives each test a fresh service, job
 * file and overrides; stop shuts the agent if it still runs, closes the service and clears the
 * overrides.
 */
package com.appdynamics.analytics.agent.source;

import static com.appdynamics.analytics.agent.AgentFixture.await;
import static com.appdynamics.analytics.agent.AgentFixture.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.agent.AgentFixture;
import com.appdynamics.analytics.agent.executor.AgentExecutor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.EventsServiceStub;

/**
 * Tailing through the started agent, with its shipped configuration pointed at a job directory and the
 * events-service stand-in.
 */
class TailingAgentTest {

    /**
     * The started agent writes this file and removes it when stopped, so its presence means an
     * agent still runs.
     */
    private final File idFile = new File("analytics-agent.id");
    @TempDir
    Path dir;
    private EventsServiceStub service;
    private List<String> settings;
    private Path log;

    @BeforeEach
    void configure() throws Exception {
        service = AgentFixture.eventsService(0);
        Path logs = Files.createDirectories(dir.resolve("logs"));
        log = logs.resolve("app.log");
        AgentFixture.jobFile(dir.resolve("jobs"), "app", AgentFixture.tailJob(logs, "*.log"));
        // overrideShipped returns the names of the system properties it set, which stop clears.
        settings = AgentFixture.overrideShipped("http://localhost:" + service.getPort(), dir.resolve("jobs"), dir.resolve("watermarks"));
    }

    @AfterEach
    void stop() throws Exception {
        // A test that failed midway can leave the agent running; it is stopped here.
        if (idFile.exists()) {
            stopAgent();
        }
        service.close();
        settings.forEach(System::clearProperty);
    }

    @Test
    void afterARestartTailingResumesFromTheSavedWatermark() throws Exception {
        Files.writeString(log, "one\ntwo\n");
        assertEquals(0, AgentExecutor.run("start"));
        await(() -> messages(service).size() == 2, "the lines before the stop");
        stopAgent();
        // "four" has no line end while the agent is down, so after the restart only "three"
        // arrives and the count stops at 3.
        append("three\nfour");
        assertEquals(0, AgentExecutor.run("start"));
        await(() -> messages(service).size() == 3, "the line written while stopped");
        append("\n");
        await(() -> messages(service).size() == 4, "the line completed after the restart");
        // The pause gives any repeat of "one" or "two" time to show up before the exact list is
        // checked.
        Thread.sleep(1500);
        assertEquals(List.of("one", "two", "three", "four"), messages(service));
    }

    private void append(String text) throws Exception {
        Files.writeString(log, text, StandardOpenOption.APPEND);
    }

    private void stopAgent() throws Exception {
        assertEquals(0, AgentExecutor.run("stop", idFile.getPath()));
        // stop returns before the agent is down; the id file vanishing marks the end.
        await(() -> !idFile.exists(), "the agent to stop");
    }
}
