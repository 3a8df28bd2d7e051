/*
 * Turns the components of a consolidated health check into two flags: one for business-transaction
 * ingestion and one for logs. The components are looked up by the three names given at
 * construction. The event-service connection component gates both flags: when it is absent or
 * unhealthy, both are false. Only when it is healthy is each pipeline judged by the five-minute
 * error rate of its metered check. The error threshold for that judgment lives in
 * HealthCheckHelper, which receives a value only through setHealthErrorThreshold.
 */
package com.appdynamics.analytics.agent.sync;

import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.health.HealthCheckable;
import com.appdynamics.common.util.health.MeteredHealthCheck;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Storage of agent health information.
 */
@Slf4j
public class AgentHealthManager {

    private final ConsolidatedHealthCheck healthCheck;
    /**
     * A single instance is reused by every extractAgentHealth call, so an object returned earlier
     * changes when health is extracted again.
     */
    private final AgentHealth agentHealth;
    private final String bizTxnsHealthCheckName;
    private final String logsHealthCheckName;
    private final String eventServiceConnectionCheckName;
    private double healthErrorThreshold;

    public AgentHealthManager(String bizTxnsHealthCheckName, String logsHealthCheckName, String eventServiceConnectionCheckName, ConsolidatedHealthCheck healthCheck) {
        this.healthCheck = healthCheck;
        this.bizTxnsHealthCheckName = bizTxnsHealthCheckName;
        this.logsHealthCheckName = logsHealthCheckName;
        this.eventServiceConnectionCheckName = eventServiceConnectionCheckName;
        this.agentHealth = new AgentHealth();
        // Only the field is set here; HealthCheckHelper is not given this default until
        // setHealthErrorThreshold is called.
        this.healthErrorThreshold = 0.005;
    }

    /**
     * @return Up-to-date agent health information.
     */
    public AgentHealth extractAgentHealth() {
        Map<String, HealthCheckable> healthStatus = healthCheck.getComponents();
        HealthCheckable bizTxnsHealth = healthStatus.get(bizTxnsHealthCheckName);
        HealthCheckable logsHealth = healthStatus.get(logsHealthCheckName);
        HealthCheckable eventServiceConnectionHealth = healthStatus.get(eventServiceConnectionCheckName);

        boolean bizTxnsHealthy = true;
        boolean logsHealthy = true;

        if (eventServiceConnectionHealth != null) {
            if (eventServiceConnectionHealth.check().isHealthy()) {

                // A component that is missing or not metered leaves its flag true. For example,
                // with a healthy connection and no bizTxns component, the result still reports
                // bizTxns as healthy.
                if (bizTxnsHealth instanceof MeteredHealthCheck) {
                    MeteredHealthCheck meteredHealthCheckBT = (MeteredHealthCheck) bizTxnsHealth;
                    if (!HealthCheckHelper.isHealthy(meteredHealthCheckBT.getMeterError().getFiveMinuteRate())) {
                        bizTxnsHealthy = false;
                        log.debug("Agent pipeline for bizTxns unhealthy.");
                    }
                }

                if (logsHealth instanceof MeteredHealthCheck) {
                    MeteredHealthCheck meteredHealthCheckLog = (MeteredHealthCheck) logsHealth;
                    if (!HealthCheckHelper.isHealthy(meteredHealthCheckLog.getMeterError().getFiveMinuteRate())) {
                        logsHealthy = false;
                        log.debug("Agent pipeline for logs unhealthy.");
                    }
                }
            } else {
                bizTxnsHealthy = false;
                logsHealthy = false;
                log.debug("Agent connection to event service unhealthy.");
            }
        } else {
            bizTxnsHealthy = false;
            logsHealthy = false;
            log.debug("Unable to extract agent health information.");
        }

        agentHealth.setBizTxnsHealthy(bizTxnsHealthy);
        agentHealth.setLogsHealthy(logsHealthy);

        return agentHealth;
    }

    public void setHealthErrorThreshold(double healthErrorThreshold) {
        // Zero is treated as unset and replaced by 0.005; any other value, including a negative
        // one, is stored and passed on to the helper.
        this.healthErrorThreshold = healthErrorThreshold == 0 ? 0.005 : healthErrorThreshold;
        HealthCheckHelper.setHealthErrorThreshold(this.healthErrorThreshold);
    }

    public double getHealthErrorThreshold() {
        return this.healthErrorThreshold;
    }
}
