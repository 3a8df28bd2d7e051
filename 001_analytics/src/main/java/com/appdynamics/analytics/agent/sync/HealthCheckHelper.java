package com.appdynamics.analytics.agent.sync;

/**
 * Decides whether an error rate is healthy. The threshold is the controller's health error threshold, which
 * {@link AgentHealthManager} sets on each configuration sync.
 */
public final class HealthCheckHelper {

    private static final double DEFAULT_HEALTH_ERROR_THRESHOLD = 0.005;

    private static volatile double healthErrorThreshold = DEFAULT_HEALTH_ERROR_THRESHOLD;

    private HealthCheckHelper() {
    }

    static void setHealthErrorThreshold(double threshold) {
        healthErrorThreshold = threshold;
    }

    /**
     * @param errorRate errors per second
     * @return true when the rate is at most the threshold
     */
    public static boolean isHealthy(double errorRate) {
        return errorRate <= healthErrorThreshold;
    }
}
