package com.appdynamics.analytics.agent.sync;

import java.beans.ConstructorProperties;
import java.util.Map;

import lombok.Getter;

/**
 * Represents agent tags, which are meta data the describes the agent.
 */
@Getter
public class AgentTags {

    public static final String IP_ADDRESS_TAG = "ip-address";

    private Map<String, String> tags;

    /**
     * Names the constructor parameter so bean-aware tools can map a "tags" property onto it.
     */
    @ConstructorProperties({"tags"})
    public AgentTags(Map<String, String> tags) {
        this.tags = tags;
    }
}
