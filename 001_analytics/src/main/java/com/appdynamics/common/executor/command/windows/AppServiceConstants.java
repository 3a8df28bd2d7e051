package com.appdynamics.common.executor.command.windows;

public final class AppServiceConstants {

    /**
     * The executor's main class: procrun starts and stops the service through it.
     */
    public static final String THIN_JAR_MAIN_CLASS = "com.appdynamics.analytics.agent.executor.AgentExecutor";

    /**
     * The system property that holds the path of the procrun executable (prunsrv.exe).
     */
    public static final String PROCRUN_PATH_PROPERTY = "procrun.path";

    public static final String RUN_SERVICE_INTERNAL = "run-service-internal";

    private AppServiceConstants() {
    }
}
