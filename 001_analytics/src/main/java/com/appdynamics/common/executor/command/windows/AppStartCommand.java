package com.appdynamics.common.executor.command.windows;

/**
 * Start on Windows: the application runs in this process as elsewhere.
 */
public class AppStartCommand extends com.appdynamics.common.executor.command.AppStartCommand {

    public AppStartCommand(String mainClassName) {
        super(mainClassName);
    }
}
