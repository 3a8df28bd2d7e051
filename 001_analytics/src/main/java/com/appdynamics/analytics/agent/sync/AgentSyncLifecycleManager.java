/*
 * Runs controller synchronization on one daemon thread that alternates between registration and
 * configuration syncing, starting in registration. Each pass asks ChannelStateManager for the
 * current state and runs that state's ChannelManager. It then feeds the boolean result back so the
 * state manager can choose the next state and delay, and sleeps for that delay. The latest result
 * is kept in a volatile flag, which a health check named "Controller", registered at start, reads
 * from other threads. start and stop are synchronized and guarded on the executor, so repeated
 * calls only log a warning, and stop clears the executor so a later start creates a fresh one.
 */
package com.appdynamics.analytics.agent.sync;

import com.appdynamics.analytics.agent.sync.configuration.ConfigurationChannelManager;
import com.appdynamics.analytics.agent.sync.registration.RegistrationChannelManager;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.event.EventBuses;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.health.SimpleHealthCheck;
import com.appdynamics.common.util.lifecycle.LifecycleAware;
import com.codahale.metrics.health.HealthCheck;
import com.google.common.collect.ImmutableMap;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.slf4j.Slf4j;

/**
 * The agent sync lifecycle manager starts up a single thread which will enter an endless loop to drive syncing with the Controller.
 */
@Slf4j
public class AgentSyncLifecycleManager implements LifecycleAware {

    /**
     * Upper bound passed to ConcurrencyHelper.stop; if the sync thread has not ended within it,
     * stop only logs a warning and still drops the executor.
     */
    private static final int MAX_SHUTDOWN_WAIT_TIME_SECONDS = 1;

    private final ChannelStateManager stateManager;
    private final EnumMap<ChannelState, ChannelManager> syncManagers;
    /**
     * Written by the sync thread and read by the health check on other threads. It stays false
     * until the first sync succeeds, so the check reports unhealthy right after start.
     */
    private volatile boolean success;
    private ConsolidatedHealthCheck healthCheck;
    private ExecutorService executorService;

    protected AgentSyncLifecycleManager(AnalyticsAgentSyncConfiguration configuration,
                                      RegistrationChannelManager registrationManager,
                                      ConfigurationChannelManager configurationManager,
                                      EventBuses eventBuses,
                                      ConsolidatedHealthCheck healthCheck) {
        this.stateManager = new ChannelStateManager(configuration, ChannelState.REGISTRATION, eventBuses);
        this.syncManagers = new EnumMap<>(ImmutableMap.<ChannelState, ChannelManager>builder()
                .put(ChannelState.REGISTRATION, registrationManager)
                .put(ChannelState.CONFIGURATION, configurationManager)
                .build());
        this.healthCheck = healthCheck;
        this.success = false;
    }

    @Override
    public synchronized void start() {
        log.info("Starting analytics agent sync life cycle manager.");
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor(
                    ConcurrencyHelper.newDaemonThreadFactory("analytics-agent-sync-thread-%d"));
            executorService.submit(new SyncRunner());
            healthCheck.register(new ControllerConnectivityHealthCheck());
        } else {
            log.warn("Analytics agent sync life cycle manager attempted to be started multiple times!");
        }
    }

    @Override
    public synchronized void stop() {
        log.info("Stopping analytics agent sync life cycle manager.");
        if (executorService != null) {
            boolean isTerminated = ConcurrencyHelper.stop(executorService, MAX_SHUTDOWN_WAIT_TIME_SECONDS, log);
            if (isTerminated) {
                log.info("Successfully stopped the analytics agent sync life cycle manager.");
            } else {
                log.warn("Failed to stop analytics agent sync life cycle manager after waiting for [{}] second(s).", MAX_SHUTDOWN_WAIT_TIME_SECONDS);
            }
            executorService = null;
        } else {
            log.warn("Analytics agent sync life cycle manager was not started correctly.  Doing nothing on stop.");
        }
    }

    private class SyncRunner implements Runnable {

        @Override
        public void run() {
            try {
                log.info("Analytics agent syncing thread is starting up.");

                while (! Thread.currentThread().isInterrupted()) {
                    success = syncManagers.get(stateManager.getCurrentState()).sync();

                    stateManager.transitionToNextState(success);

                    if (!success) {
                        // The state and delay logged are those after the transition, i.e. the
                        // state that will be retried. The delay is in milliseconds, as
                        // Thread.sleep expects, so it is divided by 1000 to log seconds.
                        log.warn("Failed to successfully sync [{}] ... retrying in [{}] seconds.", stateManager.getCurrentState(), stateManager.getTimeToWaitUntilNextTransition() / 1000);
                    }

                    try {
                        Thread.sleep(stateManager.getTimeToWaitUntilNextTransition());
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that sleep cleared, so the while condition
                        // sees it and the loop ends after an interrupt during sleep.
                        Thread.currentThread().interrupt();
                    }
                }

                log.info("Analytics agent syncing thread is shutting down.");
            } catch (Exception e) {
                log.error("Unexpected error encountered... shutting down.", e);
            }
        }
    }

    private class ControllerConnectivityHealthCheck extends SimpleHealthCheck {
        public ControllerConnectivityHealthCheck() {
            super("Controller");
        }

        @Override
        public HealthCheck.Result check() {
            if (success) {
                return HealthCheck.Result.healthy();
            } else {
                return HealthCheck.Result.unhealthy("Failed to sync during [%s]", stateManager.getCurrentState().name().toLowerCase());
            }
        }
    }
}
