/*
 * Asks the application to stop by POSTing to the shutdown task under the adminUrl in the id
 * properties, and fails on any answer but 200 or on a connection error. It then waits up to 30
 * seconds for the process with the recorded pid to end.
 */
package com.appdynamics.common.executor.command;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Stops the application through its admin task "shutdown", and waits until its process has ended.
 */
public class AppShutdownTaskCommand extends AppStopCommand {

    /**
     * If the process outlives this bound, join throws a CompletionException, and stop fails.
     */
    private static final long WAIT_MILLIS = 30_000;

    @Override
    protected void stop(Properties id) {
        String url = id.getProperty("adminUrl") + "/tasks/shutdown";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("[" + url + "] answered [" + status + "]");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot reach [" + url + "]: " + e.getMessage(), e);
        }
        // Long.parseLong throws when pid is missing or not a number; when no process has that pid,
        // nothing is waited for.
        ProcessHandle.of(Long.parseLong(id.getProperty("pid"))).ifPresent(process -> {
            // A process cannot wait for its own exit, so the wait is skipped when the pid is this
            // one.
            if (process.pid() != ProcessHandle.current().pid()) {
                process.onExit().orTimeout(WAIT_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS).join();
            }
        });
    }
}
