package com.appdynamics.analytics.agent.sync;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Manages agent tags (meta information about the agent that does not often change, i.e. not every registration cycle).
 */
@Slf4j
public class AgentTagManager {

    private Map<String, String> tags;

    public AgentTagManager(Map<String, String> initialTags) {
        // Kept by reference and written on every read of the tags, so the map passed in must be
        // mutable.
        this.tags = initialTags;
    }

    /**
     * @return Up-to-date agent tags.  The returned object is read-only.
     */
    public AgentTags getCurrentAgentTags() {
        ensureTagsUptodate();
        // A read-only view over the live map rather than a copy, so later IP refreshes show
        // through it.
        return new AgentTags(Collections.unmodifiableMap(tags));
    }

    private void ensureTagsUptodate() {
        updateIpAddressTag();
    }

    private void updateIpAddressTag() {
        try {
            String ipAddress = InetAddress.getLocalHost().getHostAddress();
            tags.put(AgentTags.IP_ADDRESS_TAG, ipAddress);
        } catch (UnknownHostException e) {
            log.error("Unable to extract IP out of host machine", e);
            // Falls back to "na" so the IP tag is always present.
            tags.put(AgentTags.IP_ADDRESS_TAG, "na");
        }
    }
}
