/*
 * Registry of log sources keyed by id that caps how many can run at once. Enabled sources are
 * queued as pending when added. startAll starts queued sources in insertion order until the cap is
 * reached, though always-runnable sources ignore the cap. Stopping a source puts it back in the
 * queue and lowers the running count. A non-startable predicate blocks starts and stops running
 * sources that match it. Every public method synchronizes on the instance, so the count and the
 * queue change together.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.common.util.item.Items;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LogSourceItems extends Items<Object, LogSource> {
    private final int maxRunnableSources;

    @VisibleForTesting
    private int numRunningSources;

    @VisibleForTesting
    @Getter(AccessLevel.PACKAGE)
    private Map<Object, LogSource> pendingSources;

    private Predicate<LogSource> nonStartablePredicate;


    public LogSourceItems(int maxRunnableSources) {
        super("Log Sources");
        this.maxRunnableSources = maxRunnableSources;
        numRunningSources = 0;
        // Insertion order decides which queued sources start first when only some slots are free.
        pendingSources = new LinkedHashMap<>();
        // Until a predicate is set, no source is blocked from starting.
        nonStartablePredicate = Predicates.alwaysFalse();
    }


    @Override
    public synchronized void add(LogSource logSource) {
        super.add(logSource);
        if (logSource.isEnabled()) {
            pendingSources.put(logSource.getId(), logSource);
        }
    }

    public synchronized void addSource(LogSource logSource) {
        add(logSource);
    }

    /**
     * With forceStart the cap is bypassed, because startSource does no cap check, but the enabled
     * flag and the non-startable predicate still apply.
     */
    public synchronized void addSource(LogSource logSource, boolean forceStart) {
        add(logSource);
        if (forceStart) {
            startSource(logSource);
        }
    }

    public synchronized LogSource getSource(String logSourceId) {
        return super.get(logSourceId);
    }

    public synchronized Collection<LogSource> getAllLogSources() {
        return ImmutableList.copyOf(getAll());
    }


    @Override
    public synchronized LogSource remove(Object logSourceId) {
        // Stopping comes first because stopSource puts the source back into the queue; the removal
        // that follows then drops it, and the running count has already been lowered.
        LogSource logSource = get(logSourceId);
        if (logSource != null) {
            stopSource(logSource);
            pendingSources.remove(logSourceId);
            super.remove(logSourceId);
        }
        return logSource;
    }


    public synchronized void removeSource(String logSourceId) {
        remove(logSourceId);
    }


    /**
     * Only running sources that match are stopped. They go back to the queue but stay skipped by
     * startSource while the predicate matches.
     */
    public synchronized void setNonStartablePredicate(Predicate<LogSource> nonStartablePredicate) {
        this.nonStartablePredicate = nonStartablePredicate;
        for (LogSource logSource : items.values()) {
            if (logSource.isRunning()) {
                if (nonStartablePredicate.apply(logSource)) {
                    stopSource(logSource);
                }
            }
        }
    }

    public synchronized void startPendingSources() {
        startAll();
    }

    public synchronized void startAll() {
        // Iterates over a copy because startSource removes entries from pendingSources during the
        // loop. Example: with a cap of 2 and 2 running, a normal source A stays queued, while an
        // always-runnable B starts and the count becomes 3.
        for (LogSource logSource : ImmutableList.copyOf(pendingSources.values())) {
            if (!logSource.isAlwaysRunnable() && numRunningSources >= maxRunnableSources) {
                log.info("Maximum number of allowed log sources [{}/{}] are running. Source [{}] will remain queued for "
                         + "when another log source is disabled or removed.", numRunningSources, maxRunnableSources, logSource.getId());
            } else {
                startSource(logSource);
            }
        }
    }

    public synchronized void stopAll() {
        // stopSource changes only pendingSources and the count, not the item map being iterated.
        for (LogSource logSource : getAll()) {
            stopSource(logSource);
        }
    }

    private void startSource(LogSource logSource) {
        if (logSource.isEnabled()) {
            // A blocked source stays in the queue, so it can start on a later startAll once the
            // predicate no longer matches.
            if(nonStartablePredicate.apply(logSource)) {
                log.info("Skipping source [{}] because it has been marked non-startable (globally disabled).", logSource.getName());
            } else if (!logSource.isRunning()) {
                logSource.start();
                pendingSources.remove(logSource.getId());
                numRunningSources++;
            }
        } else {
            log.info("Skipped source [{}] because it is disabled.", logSource.getName());
        }
    }

    private void stopSource(LogSource logSource) {
        // A source that is not running is ignored, so repeated stops never lower the count below
        // the number of running sources.
        if (logSource.isRunning()) {
            logSource.stop();
            pendingSources.put(logSource.getId(), logSource);
            --numRunningSources;
        }
    }

    /**
     * Package-private and not synchronized, so a read during another thread's change may see a
     * stale value.
     */
    int getNumRunningSources() {
        return numRunningSources;
    }
}
