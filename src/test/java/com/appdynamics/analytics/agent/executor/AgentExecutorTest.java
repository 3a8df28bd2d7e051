/*
 * Drives AgentExecutor.run through its command line. It covers start and stop of the agent, with
 * the running agent found through the id file written in the working directory. It also covers the
 * exit codes and stderr messages for unknown commands, bad options and missing files, and the
 * procrun arguments produced by service-install. Every system property a test may set is cleared
 * after each test so none leaks into the next.
 */
package com.appdynamics.analytics.agent.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.agent.executor.command.CommandHelper;
import com.appdynamics.common.executor.command.windows.AppServiceConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AgentExecutorTest {

    /**
     * start writes this file in the working directory and stop reads it. It holds the adminUrl and
     * disappears once the agent has stopped.
     */
    private final File idFile = new File("analytics-agent.id");

    /**
     * System properties are JVM-wide, so each one a test may set is removed here. Clearing one
     * that was never set changes nothing.
     */
    @AfterEach
    void clearSettings() {
        System.clearProperty(CommandHelper.PROPERTIES_AGENT_PROPERTY);
        System.clearProperty(AppServiceConstants.PROCRUN_PATH_PROPERTY);
        System.clearProperty("dw.server.applicationConnectors[0].port");
        System.clearProperty("dw.server.adminConnectors[0].port");
    }

    @Test
    void startRunsTheAgentFromTheShippedConfigurationAndStopEndsIt() throws Exception {
        // Port 0 lets the OS pick free ports for both connectors, so the admin URL can only be
        // learned from the id file.
        System.setProperty("dw.server.applicationConnectors[0].port", "0");
        System.setProperty("dw.server.adminConnectors[0].port", "0");
        // run returns 0 once the agent is up; the health check below shows the agent keeps serving
        // after run has returned.
        assertEquals(0, AgentExecutor.run("start"));

        Properties id = new Properties();
        try (InputStream in = new FileInputStream(idFile)) {
            id.load(in);
        }
        String adminUrl = id.getProperty("adminUrl");
        HttpURLConnection health = (HttpURLConnection) new URL(adminUrl + "/healthcheck").openConnection();
        assertEquals(200, health.getResponseCode());
        // The body must report the agent's own check as healthy, not just return status 200.
        assertTrue(new String(health.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"analytics-agent\":{\"healthy\":true"));

        assertEquals(0, AgentExecutor.run("stop", idFile.getPath()));
        // Stopping completes after run returns, so the test polls every 100 ms, for up to 10
        // seconds, until the id file is gone.
        long deadline = System.currentTimeMillis() + 10_000;
        while (idFile.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse(idFile.exists());
        // With the agent down nothing listens on the admin port, so connecting is refused.
        assertThrows(ConnectException.class, () -> new URL(adminUrl + "/healthcheck").openConnection().getInputStream());
    }

    @Test
    void aWrongCommandLineOrAMissingFileIsReportedWithoutAStackTrace() throws Exception {
        // stderrOf prefixes the exit code: "2 " here marks a usage error, and "1 " below marks a
        // failure while running the command.
        String unknown = stderrOf(() -> AgentExecutor.run("begin"));
        assertTrue(unknown.startsWith("2 Unknown command [begin]. Usage:"), unknown);
        // The usage text lists every command, start with its optional YAML file and -p properties
        // file.
        assertTrue(unknown.contains("\nstart [CONFIG.yml] [-p FILE.properties]\n") && unknown.contains("service-install"), unknown);

        String badOption = stderrOf(() -> AgentExecutor.run("start", "-x"));
        assertTrue(badOption.startsWith("2 \"-x\" is not a valid option. Usage:\nstart [CONFIG.yml]"), badOption);

        String notRunning = stderrOf(() -> AgentExecutor.run("stop", "missing/analytics-agent.id"));
        // stop given an id file that does not exist exits 1 with a hint rather than a stack trace.
        assertTrue(notRunning.startsWith("1 Cannot read the id file") && notRunning.contains("is the application running?"), notRunning);

        // Points the agent at a properties file that does not exist, so start fails while loading
        // it.
        System.setProperty(CommandHelper.PROPERTIES_AGENT_PROPERTY, "missing/analytics-agent.properties");
        String missing = stderrOf(() -> AgentExecutor.run("start"));
        assertTrue(missing.startsWith("1 ") && missing.contains("analytics-agent.properties] not found"), missing);
        // Stack frames print as "\tat ", so their absence shows only the message reached stderr.
        assertFalse(missing.contains("\tat "), missing);
    }

    @Test
    void serviceInstallHandsProcrunTheInstallAndStopArguments() throws Exception {
        // The procrun path points at stubs/prunsrv; the test expects it to print each argument it
        // receives on its own line to stdout.
        System.setProperty(AppServiceConstants.PROCRUN_PATH_PROPERTY, new File("stubs/prunsrv").getAbsolutePath());
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // stdout is swapped for a capturing stream and restored in finally, even if run throws.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            assertEquals(0, AgentExecutor.run("service-install"));
        } finally {
            System.setOut(out);
        }
        String arguments = captured.toString(StandardCharsets.UTF_8);
        // The first argument installs the service named analytics-agent. The start parameters run
        // AnalyticsAgent with the shipped properties file, and stopping calls AgentExecutor.main
        // in the JVM with stop and the id file.
        assertTrue(arguments.startsWith("//IS//analytics-agent\n"), arguments);
        assertTrue(arguments.contains("\n--StartParams=run-service-internal;com.appdynamics.analytics.agent.AnalyticsAgent;-p;analytics-agent.properties\n"), arguments);
        assertTrue(arguments.contains("\n--StopMode=jvm\n--StopClass=com.appdynamics.analytics.agent.executor.AgentExecutor\n"
                + "--StopMethod=main\n--StopParams=stop;analytics-agent.id\n"), arguments);
    }

    /**
     * The exit code, a space and what was written to stderr.
     */
    private static String stderrOf(Callable<Integer> run) throws Exception {
        // stderr is replaced by an autoflushing UTF-8 stream and restored in finally, so later
        // tests see the real stderr even if run throws.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            int exitCode = run.call();
            return exitCode + " " + captured.toString(StandardCharsets.UTF_8);
        } finally {
            System.setErr(err);
        }
    }
}
