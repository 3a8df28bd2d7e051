package com.appdynamics.analytics.agent;

import com.appdynamics.common.framework.App;

/**
 * The analytics agent's application: its configuration is "analytics-agent.yml", its id file
 * "analytics-agent.id".
 */
public class AnalyticsAgent extends App {

    public static final String NAME = "analytics-agent";

    public AnalyticsAgent() {
        super(NAME);
    }
}
