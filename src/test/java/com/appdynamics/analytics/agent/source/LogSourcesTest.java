/*
 * Runs an AgentFixture built from the shipped configuration, with jobs and watermarks under a
 * temporary directory and events sent to an EventsServiceStub. It checks what the wired LogSources
 * do: tail plain, gzip, rotated and truncated files, receive syslog over TCP, and parse or refuse
 * job files. It also covers disable overrides, the running limit and the publish health check.
 * start creates the service at most once per test and builds the agent; stop closes the agent and
 * then the service after each test.
 */
package com.appdynamics.analytics.agent.source;

import static com.appdynamics.analytics.agent.AgentFixture.await;
import static com.appdynamics.analytics.agent.AgentFixture.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.agent.AgentFixture;
import com.appdynamics.analytics.agent.sync.AnalyticsAgentSyncConfiguration;
import com.appdynamics.analytics.agent.pipeline.dynamic.LogSourceJobFileParser;
import com.appdynamics.analytics.agent.source.tail.TailLogSourceConfiguration;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.health.HealthCheckable;
import com.codahale.metrics.Clock;
import com.codahale.metrics.Meter;
import com.codahale.metrics.health.HealthCheck;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ControllerStub;
import stubs.EventsServiceStub;

/**
 * The log sources as the shipped configuration wires them, with the events-service stand-in.
 */
class LogSourcesTest {

    /**
     * A fresh directory per test; jobs, logs, watermarks and hand-parsed job files all live under
     * it.
     */
    @TempDir
    Path dir;
    private EventsServiceStub service;
    private AgentFixture agent;

    @AfterEach
    void stop() throws Exception {
        // Either may still be null: a test can fail before start, or build the agent itself and
        // start the service later.
        if (agent != null) {
            agent.close();
        }
        if (service != null) {
            service.close();
        }
    }

    private Path jobs() {
        // The directory the configuration tells the agent to scan for job files.
        return dir.resolve("jobs");
    }

    private Path logs() throws Exception {
        // createDirectories returns the path and does nothing when it already exists, so each call
        // is harmless.
        return Files.createDirectories(dir.resolve("logs"));
    }

    private AgentFixture start(String replace, String with) throws Exception {
        // The service is created only if missing, keeping the one a test may have started.
        service = service == null ? AgentFixture.eventsService(0) : service;
        // replace edits the configuration text before the agent reads it; start("", "") leaves the
        // shipped text unchanged.
        agent = new AgentFixture(AgentFixture.configuration("http://localhost:" + service.getPort(), jobs(), dir.resolve("watermarks"))
                .replace(replace, with));
        return agent;
    }

    private Set<Object> running() {
        // Ids of the sources running now, collected into a sorted set.
        return agent.get(LogSources.class).getAllLogSources().stream().filter(LogSource::isRunning).map(LogSource::getId)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void aGzipFileAndARotatedFileAreReadOnceEach() throws Exception {
        Path logs = logs();
        // The gzip file holds two lines, and the second has no trailing newline; with app.log's
        // two lines the first wait expects 2 + 2 = 4 events.
        try (OutputStream gzip = new GZIPOutputStream(Files.newOutputStream(logs.resolve("app.log.2.gz")))) {
            gzip.write("old one\nold two".getBytes(StandardCharsets.UTF_8));
        }
        Files.writeString(logs.resolve("app.log"), "a\nb\n");
        start("", "");
        // The job file is written outside the job directory and parsed here, so collectCompressed
        // can be switched on before upsertSource starts the source.
        TailLogSourceConfiguration configuration = (TailLogSourceConfiguration) agent.get(LogSourceJobFileParser.class)
                .parse(AgentFixture.jobFile(dir.resolve("remote"), "remote", AgentFixture.tailJob(logs, "app.log*")).toFile());
        configuration.setCollectCompressed(true);
        agent.get(LogSources.class).upsertSource(configuration, false);
        await(() -> messages(service).size() == 4, "the lines of both files");

        // Rotation moves the read file to app.log.1 and creates a new app.log with one line. Only
        // "c" is new, so the count reaches 5, and the 3-second wait checks that app.log.1 is not
        // read again.
        Files.move(logs.resolve("app.log"), logs.resolve("app.log.1"));
        Files.writeString(logs.resolve("app.log"), "c\n");
        await(() -> messages(service).size() == 5, "the line of the new file");
        Thread.sleep(3000);
        // Sorted, because the files are read in no fixed order.
        assertEquals(List.of("a", "b", "c", "old one", "old two"), messages(service).stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void aTruncatedFileIsReadAgainFromItsStartWhileStartAtEndSkipsWhatAnOlderFileHeldAndPathAndExtractedFieldsAreAdded() throws Exception {
        Path logs = logs();
        // old.log is a startAtEnd job with a zero creation threshold, so its existing line
        // "skipped" is not sent; only the later append "kept" is.
        Files.writeString(logs.resolve("old.log"), "skipped\n");
        Files.writeString(logs.resolve("app.log"), "a longer first line\n");
        Thread.sleep(20);
        AgentFixture.jobFile(jobs(), "app", AgentFixture.tailJob(logs, "app.log")
                .replace("nameGlob:", "pathExtractedFieldsGrok: '/%{WORD:application}\\.log', nameGlob:"));
        AgentFixture.jobFile(jobs(), "old", "version: 1\nsource: {type: file, path: '" + logs + "', nameGlob: old.log, "
                + "startAtEnd: true, startAtEndCreationThresholdMillis: 0}\nfields: {sourceType: test}\n");
        try (ControllerStub controller = new ControllerStub(0, AgentFixture.ACCOUNT, AgentFixture.KEY)) {
            // The stub returns one extracted-field pattern for sourceType test, capturing the word
            // after "longer", so "a longer first line" gets adjective "first". The doubled
            // backslashes are JSON escapes inside a Java string.
            controller.putExtractedFields("test", "[\"longer (?<adjective>\\\\w+)\"]");
            // The shipped controllerUrl is the disabled fake URL; swapping in the stub's URL lets
            // the agent fetch the extracted fields.
            start("controllerUrl: " + AnalyticsAgentSyncConfiguration.DISABLED_CONTROLLER_MODE_FAKE_URL,
                    "controllerUrl: " + controller.getUrl());
            await(() -> messages(service).size() == 1, "the line of the file read from its start");
            Files.writeString(logs.resolve("old.log"), "kept\n", StandardOpenOption.APPEND);
            await(() -> messages(service).size() == 2, "the line appended to the file read from its end");
            // "short\n" replaces the 20 characters of "a longer first line\n" already read. The
            // smaller file counts as truncated and is read again from its start.
            Files.writeString(logs.resolve("app.log"), "short\n");
            await(() -> messages(service).size() == 3, "the line of the truncated file");
            assertEquals(List.of("a longer first line", "kept", "short"), messages(service).stream().sorted().collect(Collectors.toList()));
            // Both app.log lines carry application app, and only the first matches the
            // extracted-field pattern.
            assertEquals(List.of("a longer first line", "short"), messages(service, "{\"application\":\"app\"}"));
            assertEquals(List.of("a longer first line"), messages(service, "{\"adjective\":\"first\"}"));
        }
    }

    @Test
    void syslogMessagesSentOverTcpArriveAsEvents() throws Exception {
        int port;
        // Binding port 0 reveals a free port, which is then released so the syslog source can bind
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AgentFixture.jobFile(jobs(), "syslog", "version: 1\nsource: {type: syslog, port: " + port + ", protocol: TCP}\n"
                + "fields: {sourceType: syslog}\n");
        start("", "");
        try (Socket socket = new Socket("localhost", port)) {
            // Two newline-ended messages go out in one write, and each arrives whole as its own
            // event, in the order sent.
            socket.getOutputStream().write("<34>Oct 11 22:14:15 host su: failed\n<13>Oct 11 22:14:16 host app: ok\n".getBytes(StandardCharsets.UTF_8));
        }
        await(() -> messages(service).size() == 2, "the two syslog messages");
        assertEquals(List.of("<34>Oct 11 22:14:15 host su: failed", "<13>Oct 11 22:14:16 host app: ok"), messages(service));
    }

    @Test
    void versionOneAndTwoJobFilesBecomeRunningSourcesWhileDisabledAndInvalidOnesDoNot() throws Exception {
        Path logs = logs();
        AgentFixture.jobFile(jobs(), "v1", AgentFixture.tailJob(logs, "one.log"));
        // A version 2 job may declare stages; here xform:field:add adds a team field.
        AgentFixture.jobFile(jobs(), "v2", "version: 2\nsource: {type: file, path: '" + logs + "', nameGlob: two.log}\n"
                + "fields: {sourceType: test}\nstages:\n  - uri: xform:field:add\n    properties: {team: ops}\n");
        // The appended enabled: false keeps this otherwise valid job from running.
        AgentFixture.jobFile(jobs(), "disabled", AgentFixture.tailJob(logs, "three.log") + "enabled: false\n");
        Path noSource = AgentFixture.jobFile(jobs(), "noSource", "version: 1\nfields: {sourceType: test}\n");
        Path version3 = AgentFixture.jobFile(jobs(), "version3", "version: 3\n");
        Files.writeString(logs.resolve("two.log"), "from two\n");
        start("", "");
        // v1 runs even though one.log does not exist yet.
        assertEquals(Set.of("v1", "v2"), running());
        await(() -> messages(service).size() == 1, "the line of the version 2 job");

        LogSourceJobFileParser parser = agent.get(LogSourceJobFileParser.class);
        // Parsing the refused files again reveals their reasons: no source in one, an unsupported
        // version in the other.
        assertTrue(reason(parser, noSource).contains("source"), reason(parser, noSource));
        assertTrue(reason(parser, version3).contains("supported versions are [1] or [2]"), reason(parser, version3));
    }

    @Test
    void aJobWhoseStagesCannotBeBuiltIsRefusedWhileTheOthersRun() throws Exception {
        Path logs = logs();
        Files.writeString(logs.resolve("app.log"), "line\n");
        AgentFixture.jobFile(jobs(), "good", AgentFixture.tailJob(logs, "*.log"));
        // The unknown grok pattern and the unknown stage uri make both jobs fail to build, while
        // "good" still starts.
        Path grok = AgentFixture.jobFile(jobs(), "grok", AgentFixture.tailJob(logs, "*.log") + "grok: ['%{NOSUCH:x}']\n");
        Path stage = AgentFixture.jobFile(jobs(), "stage", "version: 2\nsource: {type: syslog, port: 0, protocol: TCP}\n"
                + "fields: {sourceType: syslog}\nstages:\n  - uri: xform:nope\n");
        start("", "");
        assertEquals(Set.of("good"), running());
        // equals rather than a size check, so a line from the refused grok job would show up as a
        // failure.
        await(() -> messages(service).equals(List.of("line")), "the line of the good job");

        LogSourceJobFileParser parser = agent.get(LogSourceJobFileParser.class);
        assertTrue(reason(parser, grok).contains("Unknown grok pattern [NOSUCH]"), reason(parser, grok));
        assertTrue(reason(parser, stage).contains("unknown stage [xform:nope]"), reason(parser, stage));
    }

    private static String reason(LogSourceJobFileParser parser, Path jobFile) {
        // Returns "accepted" when parsing succeeds, else the exception message. String.valueOf
        // turns a null message into "null", so the callers' contains never throws.
        try {
            parser.parse(jobFile.toFile());
            return "accepted";
        } catch (RuntimeException e) {
            return String.valueOf(e.getMessage());
        }
    }

    @Test
    void disableOverridesAndTheRunningLimitDecideWhichSourcesRunAndTheHealthCheckNamesThoseThatDoNot() throws Exception {
        Path logs = logs();
        for (String id : List.of("a", "b", "c")) {
            AgentFixture.jobFile(jobs(), id, AgentFixture.tailJob(logs, id + ".log"));
        }
        // The replacement inserts maxRunnableLogSources: 2 after the publish stage line, so of a,
        // b and c only a and b start.
        start("publishStageUri: publish:logs", "publishStageUri: publish:logs\n      maxRunnableLogSources: 2");
        LogSources sources = agent.get(LogSources.class);
        assertEquals(Set.of("a", "b"), running());
        HealthCheck.Result health = agent.get(ConsolidatedHealthCheck.class).execute();
        // The consolidated check is unhealthy and names c as not running.
        assertTrue(!health.isHealthy() && health.getMessage().contains("TailLogSource [c], details: not running"), health.getMessage());

        // Disabling a frees a slot under the limit of 2, so c starts.
        sources.updateDisableSources(false, false, Set.of("a"));
        assertEquals(Set.of("b", "c"), running());

        // With the second argument true every source stops; setting it back restarts b and c while
        // a stays disabled.
        sources.updateDisableSources(false, true, Set.of("a"));
        assertEquals(Set.of(), running());
        sources.updateDisableSources(false, false, Set.of("a"));
        assertEquals(Set.of("b", "c"), running());
    }

    @Test
    void publishingFailuresMakeThePublishHealthCheckUnhealthyUntilTheyAge() throws Exception {
        int port;
        // Nothing listens on this port yet, so every publish fails until the service is started on
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AtomicLong nanos = new AtomicLong();
        // The meters read this clock, which moves only when the test adds to nanos, so their rates
        // are under the test's control.
        Clock clock = new Clock() {
            @Override
            public long getTick() {
                return nanos.get();
            }
        };
        Path logs = logs();
        AgentFixture.jobFile(jobs(), "app", AgentFixture.tailJob(logs, "*.log"));
        Files.writeString(logs.resolve("app.log"), "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n");
        // Registering the success and error meters first makes the meter fetched below by name the
        // clock-driven one.
        agent = new AgentFixture(AgentFixture.configuration("http://localhost:" + port, jobs(), dir.resolve("watermarks")), environment -> {
            environment.metrics().register("publish:logs.success", new Meter(clock));
            environment.metrics().register("publish:logs.error", new Meter(clock));
        });
        HealthCheckable publishing = agent.get(ConsolidatedHealthCheck.class).getComponents().get("publish:logs");
        Meter errors = agent.environment.metrics().meter("publish:logs.error");
        // Ten lines give ten failed events.
        await(() -> errors.getCount() == 10, "the failed publishing");
        // Six seconds is past the metrics library's 5-second tick, so the error rate becomes
        // non-zero and the check reports unhealthy.
        nanos.addAndGet(TimeUnit.SECONDS.toNanos(6));
        assertFalse(publishing.check().isHealthy());

        // A service on the same port makes publishing succeed again, shown by the appended line
        // arriving.
        service = AgentFixture.eventsService(port);
        Files.writeString(logs.resolve("app.log"), "11\n", StandardOpenOption.APPEND);
        await(() -> messages(service).size() == 1, "the line published once the service is back");
        // An hour later the old errors have decayed out of the rate, so the check is healthy
        // again.
        nanos.addAndGet(TimeUnit.HOURS.toNanos(1));
        assertTrue(publishing.check().isHealthy(), publishing.check().getMessage());
    }
}
