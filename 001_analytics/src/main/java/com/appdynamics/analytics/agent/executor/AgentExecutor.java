/*
 * Picks a command by the first word of the command line, runs it with the remaining words, and
 * turns the outcome into an exit code. run does all of the work and only returns the code, while
 * main decides whether to end the process with it. The command table is rebuilt on every run call.
 * The start command is chosen by the operating system, and the other commands are the same on
 * every platform.
 */
package com.appdynamics.analytics.agent.executor;

import com.appdynamics.analytics.agent.AnalyticsAgent;
import com.appdynamics.analytics.agent.executor.command.windows.AgentInstallServiceCommand;
import com.appdynamics.analytics.agent.executor.command.windows.AgentRunServiceInternalCommand;
import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.command.AppCommand;
import com.appdynamics.common.executor.command.AppShutdownTaskCommand;
import com.appdynamics.common.executor.command.windows.AppServiceConstants;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

/**
 * The agent's command line (the thin jar's main class): "start", "stop NAME.id", "service-install", and
 * "run-service-internal" for procrun.
 */
public final class AgentExecutor {

    private AgentExecutor() {
    }

    public static void main(String[] args) {
        int exitCode = run(args);
        // Only a nonzero code ends the JVM at once; with 0 the JVM is left to end on its own, so
        // any non-daemon threads that the command started keep it alive.
        if (exitCode != 0) {
            System.exit(exitCode);
        }
    }

    /**
     * @return the exit code: 0 when the command ran, 1 when it failed, 2 for a wrong command line
     */
    public static int run(String... args) {
        Map<String, AppCommand> commands = commands();
        // An empty command line and an unknown first word both give null, and so both print the
        // usage.
        AppCommand command = args.length == 0 ? null : commands.get(args[0]);
        if (command == null) {
            System.err.println("Unknown command " + Arrays.toString(args) + ". Usage:");
            for (String name : commands.keySet()) {
                // The internal service command is left out of the usage that users see.
                if (!name.equals(AppServiceConstants.RUN_SERVICE_INTERNAL)) {
                    System.err.println(commands.get(name).getOptions().getUsage());
                }
            }
            return 2;
        }
        try {
            // The command word is dropped: ["stop", "x.id"] hands the command ["x.id"], and
            // ["start"] hands it an empty array.
            command.execute(new Arguments(Arrays.copyOfRange(args, 1, args.length)));
            return 0;
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage() + ". Usage:\n" + command.getOptions().getUsage());
            return 2;
        } catch (RuntimeException e) {
            System.err.println(e.getMessage());
            return 1;
        }
    }

    private static Map<String, AppCommand> commands() {
        String mainClassName = AnalyticsAgent.class.getName();
        // Insertion order is kept, so the usage lists start, stop and service-install in that
        // order.
        Map<String, AppCommand> commands = new LinkedHashMap<>();
        commands.put("start", SystemUtils.IS_OS_WINDOWS
                ? new com.appdynamics.analytics.agent.executor.command.windows.AgentStartCommand(mainClassName)
                : new com.appdynamics.analytics.agent.executor.command.AgentStartCommand(mainClassName));
        commands.put("stop", new AppShutdownTaskCommand());
        // The service is installed with this JVM's own class path, so it runs on the same jars.
        commands.put("service-install", new AgentInstallServiceCommand(System.getProperty("java.class.path"), mainClassName));
        commands.put(AppServiceConstants.RUN_SERVICE_INTERNAL, new AgentRunServiceInternalCommand());
        return commands;
    }
}
