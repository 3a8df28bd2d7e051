package com.appdynamics.analytics.agent.executor.command;

public final class CommandHelper {

    /**
     * The system property that may name the agent's properties file.
     */
    public static final String PROPERTIES_AGENT_PROPERTY = "analytics.agent.properties";

    private CommandHelper() {
    }

    /**
     * The agent's properties file: the system property's value, else "analytics-agent.properties" (a file in
     * the working directory, else the one that ships on the class path).
     */
    public static String getPathToPropertiesAgent() {
        return System.getProperty(PROPERTIES_AGENT_PROPERTY, "analytics-agent.properties");
    }
}
