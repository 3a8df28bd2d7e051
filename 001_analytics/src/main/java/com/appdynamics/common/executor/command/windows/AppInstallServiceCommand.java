/*
 * Builds one procrun "//IS//" command line that installs a service named after the application,
 * then runs procrun and copies its output to standard out. The service's JVM starts the executor
 * main class, and StartParams carries "run-service-internal", the main class and the caller's
 * arguments, separated by semicolons. commandLineArguments is shared state: execute clears and
 * fills it, addStopArguments appends the stop settings, and run passes it to the process.
 */
package com.appdynamics.common.executor.command.windows;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;
import com.appdynamics.common.executor.command.AppCommand;
import com.appdynamics.common.executor.command.AppStartCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the application as a Windows service with procrun (prunsrv.exe, its path in the system property
 * "procrun.path"). The service runs the executor's "run-service-internal" in procrun's JVM; its name is the
 * application's name.
 */
public class AppInstallServiceCommand extends AppCommand {

    private final String thinJarName;
    private final String mainClassName;
    /**
     * Protected so that a subclass's addStopArguments can append to it; element 0 is always the
     * procrun path, which the error messages quote.
     */
    protected final List<String> commandLineArguments = new ArrayList<>();

    /**
     * @param thinJarName the class path of the service's JVM
     */
    public AppInstallServiceCommand(String thinJarName, String mainClassName) {
        this.thinJarName = thinJarName;
        this.mainClassName = mainClassName;
    }

    @Override
    public void execute(Arguments arguments) {
        String procrun = System.getProperty(AppServiceConstants.PROCRUN_PATH_PROPERTY, "prunsrv.exe");
        // An application instance is created only to read its name, which becomes both the service
        // name and its display name, so the main class must be on this JVM's class path.
        String processName = AppStartCommand.newApplication(mainClassName).getName();
        commandLineArguments.clear();
        commandLineArguments.add(procrun);
        commandLineArguments.add("//IS//" + processName);
        commandLineArguments.add("--DisplayName=" + processName);
        commandLineArguments.add("--Install=" + procrun);
        commandLineArguments.add("--Jvm=auto");
        commandLineArguments.add("--Classpath=" + thinJarName);
        commandLineArguments.add("--StartPath=" + System.getProperty("user.dir"));
        commandLineArguments.add("--StartMode=jvm");
        commandLineArguments.add("--StartClass=" + AppServiceConstants.THIN_JAR_MAIN_CLASS);
        commandLineArguments.add("--StartMethod=main");
        // Example: main class Main with items "a.yml", "-p", "b.properties" gives
        // "--StartParams=run-service-internal;Main;a.yml;-p;b.properties".
        commandLineArguments.add("--StartParams=" + AppServiceConstants.RUN_SERVICE_INTERNAL + ";" + mainClassName + ";"
                + String.join(";", arguments.getItems()));
        // The base version adds only "--StopMode=jvm"; subclasses override it to add more stop
        // settings.
        addStopArguments(processName, "jvm");
        run();
    }

    protected void addStopArguments(String processName, String stopMode) {
        commandLineArguments.add("--StopMode=" + stopMode);
    }

    private void run() {
        try {
            // Standard error is merged into standard output, so a single read drains both; reading
            // to the end before waitFor keeps procrun from blocking on a full pipe.
            Process process = new ProcessBuilder(commandLineArguments).redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(System.out);
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IllegalStateException("procrun [" + commandLineArguments.get(0) + "] failed with exit code [" + exitCode + "]");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot run procrun [" + commandLineArguments.get(0) + "]: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before the failure is thrown.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for procrun", e);
        }
    }

    @Override
    public Options getOptions() {
        return new AppInstallServiceOptions();
    }
}
