package com.appdynamics.analytics.agent.sync;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appdynamics.analytics.agent.sync.configuration.ConfigurationSyncEvent;
import com.appdynamics.analytics.log.shared.agent.ConfigurationConstants;
import com.appdynamics.common.util.event.EventBuses;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;

import java.util.EnumMap;

import lombok.Data;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Manages the state of the synchronization channel and the wait time between transitions.
 *
 */
@Slf4j
public class ChannelStateManager {

    /**
     * Associates sync state transitions with the next sync state.
     */
    private final EnumMap<ChannelState, ImmutableMap<Boolean, Transition>> stateTransitions;

    /**
     * The current state of the synchronization.
     */
    @Getter
    private ChannelState currentState;

    /**
     * The amount of time to wait until the next transition happens.
     */
    @Getter
    private long timeToWaitUntilNextTransition;

    private final long syncFailureMaxInterval;
    private final double syncFailureIntervalMultiplier;

    /**
     * true if the synchronization interval is locally overridden, false otherwise.
     */
    private boolean localOverrideConfigSyncInterval;
    private long syncSuccessInterval;

    public ChannelStateManager(final AnalyticsAgentSyncConfiguration analyticsAgentSyncConfiguration,
                               final ChannelState startingSyncChannelState,
                               final EventBuses eventBuses) {
        // Must run first: the local-override flag below is read from the CONFIGURATION success
        // transition. Its initial wait is the configured success interval, so any non-zero success
        // interval counts as a local override.
        this.stateTransitions = makeSyncStateMachine(analyticsAgentSyncConfiguration);
        this.currentState = startingSyncChannelState;
        this.timeToWaitUntilNextTransition = 0;
        // configuration to manage back off settings for exponential back-off on sync failures
        this.syncFailureMaxInterval = analyticsAgentSyncConfiguration.getSyncFailureMaxInterval().toMilliseconds();
        this.syncFailureIntervalMultiplier = analyticsAgentSyncConfiguration.getSyncFailureIntervalMultiplier();
        // Overrides the default sync success interval.
        // if overridden the controller synchronization interval should NOT update the configuration synchronization
        // interval of the agent.
        this.localOverrideConfigSyncInterval = stateTransitions.get(ChannelState.CONFIGURATION).get(true).getCurrentWaitTimeMillis() != 0;
        this.syncSuccessInterval = analyticsAgentSyncConfiguration.getSyncSuccessInterval().toMilliseconds();
        // register this listener on the default event bus to listen for CONFIG_SYNC_INTERVAL updates,
        // the CONFIG_SYNC_INTERVAL is sent by the controller during configuration (re-)synchronization
        eventBuses.registerListener("default-event-bus", this);

    }

    /**
     * Maps each state and sync outcome to the next state. Failures stay in the same state and
     * start at the base failure interval. A registration success moves to CONFIGURATION with no
     * wait, and a configuration success waits the success interval. Transitions are mutable, so
     * their waits carry backoff and controller updates across calls.
     */
    private EnumMap<ChannelState, ImmutableMap<Boolean, Transition>> makeSyncStateMachine(final AnalyticsAgentSyncConfiguration analyticsAgentSyncConfiguration) {
        return new EnumMap<>(ImmutableMap.<ChannelState, ImmutableMap<Boolean, Transition>>builder()
                .put(ChannelState.REGISTRATION,
                        new ImmutableMap.Builder<Boolean, Transition>()
                                .put(false, new Transition(ChannelState.REGISTRATION,
                                        analyticsAgentSyncConfiguration.getSyncFailureBaseInterval().toMilliseconds()))
                                .put(true,
                                        new Transition(ChannelState.CONFIGURATION, 0))
                                .build())
                .put(ChannelState.CONFIGURATION,
                        new ImmutableMap.Builder<Boolean, Transition>()
                                .put(false, new Transition(ChannelState.CONFIGURATION,
                                        analyticsAgentSyncConfiguration.getSyncFailureBaseInterval().toMilliseconds()))
                                .put(true,
                                        new Transition(ChannelState.CONFIGURATION,
                                                analyticsAgentSyncConfiguration.getSyncSuccessInterval().toMilliseconds()))
                                .build())
                .build());
    }

    /**
     * The wait is read before backoff is applied, so the first failure waits the base interval and
     * later ones grow. With base 1000, multiplier 2 and max 8000, the waits are 1000, 2000, 4000,
     * 8000, 8000.
     */
    public void transitionToNextState(boolean success) {
        final Transition transition = stateTransitions.get(currentState).get(success);
        currentState = transition.getToState();
        timeToWaitUntilNextTransition = transition.getCurrentWaitTimeMillis();
        if (success) {
            // Reset backoff timer on a successful sync
            Transition failureTransition = stateTransitions.get(currentState).get(false);
            failureTransition.setCurrentWaitTimeMillis(failureTransition.getBaseWaitTimeMillis());
        } else {
            // Exponentially back off on failure to sync
            transition.setCurrentWaitTimeMillis(applyExponentialBackoff(timeToWaitUntilNextTransition));
        }
    }

    @VisibleForTesting
    long applyExponentialBackoff(long currentWaitTimeMillis) {
        // The cast truncates toward zero, e.g. 1500 * 1.5 = 2250. Any result above the maximum,
        // including a saturated cast, is capped to syncFailureMaxInterval.
        long newTime = (long) ( currentWaitTimeMillis * syncFailureIntervalMultiplier);
        return Math.min(newTime, syncFailureMaxInterval);
    }

    /**
     * Called from the default event bus. Only the CONFIGURATION success wait changes, so the new
     * interval takes effect on the next successful configuration sync.
     */
    @Subscribe
    @VisibleForTesting
    void onNewConfigurationSyncEvent(ConfigurationSyncEvent configurationSyncEvent) {
        checkNotNull(configurationSyncEvent, "configurationSyncEvent can't be null");
        checkNotNull(configurationSyncEvent.getAgentConfiguration(), "agentConfiguration can't be null");
        long configurationSyncIntervalMillis = configurationSyncEvent.getAgentConfiguration().getConfigSyncIntervalMillis();
        long configurationSyncIntervalMinMillis = configurationSyncEvent.getAgentConfiguration().getConfigSyncIntervalMinMillis();
        long configurationSyncIntervalMaxMillis = configurationSyncEvent.getAgentConfiguration().getConfigSyncIntervalMaxMillis();

        // With a local override, the controller interval is ignored. Its min and max clamp the
        // local interval only where they are non-zero, e.g. local 5000 with min 10000 becomes
        // 10000. Within bounds the wait is left as it is.
        final Transition transition = stateTransitions.get(ChannelState.CONFIGURATION).get(true);
        // set the next wait time using the configuration sync interval unless the configuration synchronization technique
        // is locally overridden.
        if (!localOverrideConfigSyncInterval) {
            // update the synchronization interval to the one received by the controller
            transition.setCurrentWaitTimeMillis(configurationSyncIntervalMillis);
        } else { // we have a local override for the synchronization interval
            // apply min-max bounds checking
            if (configurationSyncIntervalMinMillis != 0 && syncSuccessInterval < configurationSyncIntervalMinMillis) {
                log.warn("The configured configuration synchronization interval [{}] millisecond is smaller that the minimum requirement." +
                                " Setting the synchronization interval to be [{}].",
                        syncSuccessInterval,
                        configurationSyncIntervalMinMillis);
                transition.setCurrentWaitTimeMillis(configurationSyncIntervalMinMillis);
            } else if (configurationSyncIntervalMaxMillis != 0 && syncSuccessInterval > configurationSyncIntervalMaxMillis) {
                log.warn("The configured configuration synchronization interval [{}] millisecond is greater that the maximum allowed value." +
                                " Setting the synchronization interval to be [{}].", syncSuccessInterval,
                        configurationSyncIntervalMaxMillis);
                transition.setCurrentWaitTimeMillis(configurationSyncIntervalMaxMillis);
            }
            // if this is a config changed relate the interval changes
            if (configurationSyncEvent.getAgentConfiguration().getLscConfigHash() != ConfigurationConstants.CONFIG_NO_CHANGE_SENTINEL) {
                // Logged only when the config hash differs from the no-change sentinel, so
                // unchanged resyncs stay quiet.
                log.info("The controller - analytics agent synchronization interval updated to [{}]",
                        transition.getCurrentWaitTimeMillis());
            }
        }
    }

    /**
     * The base wait is the value backoff resets to. The current wait is what the next transition
     * uses and is changed in place.
     */
    @Data
    private static class Transition {
        private final ChannelState toState;
        private long baseWaitTimeMillis;
        private long currentWaitTimeMillis;

        public Transition(final ChannelState toState, final long baseWaitTime) {
            this.toState = toState;
            this.baseWaitTimeMillis = baseWaitTime;
            this.currentWaitTimeMillis = baseWaitTime;
        }
    }

}
