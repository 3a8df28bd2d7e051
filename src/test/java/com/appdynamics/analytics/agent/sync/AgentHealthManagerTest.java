/*
 * Checks AgentHealthManager in two ways. The error-rate threshold it sets decides what
 * HealthCheckHelper.isHealthy accepts. extractAgentHealth reports both pipelines unhealthy when
 * the check it is told to read is absent.
 */
package com.appdynamics.analytics.agent.sync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.common.util.health.ConsolidatedHealthCheck;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AgentHealthManagerTest {

    private final AgentHealthManager manager = new AgentHealthManager("publish:bizTxns", "publish:logs", "publish:logs",
            new ConsolidatedHealthCheck());

    @AfterEach
    void resetThreshold() {
        // The threshold is read through a static helper, so resetting it to 0 keeps the tests
        // independent.
        manager.setHealthErrorThreshold(0);
    }

    @Test
    void theControllersErrorThresholdDecidesWhatRateIsHealthyAndZeroMeansTheDefault() {
        manager.setHealthErrorThreshold(0.5);
        assertTrue(HealthCheckHelper.isHealthy(0.5));
        assertFalse(HealthCheckHelper.isHealthy(0.6));

        manager.setHealthErrorThreshold(0);
        // Zero selects the default: a rate of 0.005 passes and 0.006 fails.
        assertTrue(HealthCheckHelper.isHealthy(0.005));
        assertFalse(HealthCheckHelper.isHealthy(0.006));
    }

    @Test
    void withoutTheEventServiceCheckBothPipelinesAreReportedUnhealthy() {
        // The empty ConsolidatedHealthCheck has no component named "missing".
        AgentHealth health = new AgentHealthManager("a", "b", "missing", new ConsolidatedHealthCheck()).extractAgentHealth();
        assertFalse(health.isBizTxnsHealthy() || health.isLogsHealthy());
    }
}
