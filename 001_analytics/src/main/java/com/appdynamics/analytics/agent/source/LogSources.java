/*
 * Manages the agent's log sources: it builds them at start from job files and persisted
 * watermarks, keeps them in a LogSourceItems collection, and applies remote add, update and delete
 * requests. A LogWatermarkManager supplies the persisted state at start and is started and stopped
 * together with the sources. When a source is replaced, its watermark state is carried onto the
 * new source. Which sources may start is decided by a predicate built from the shared
 * LogSourcesConfiguration's disable switches and forced-disabled ids, and it is rebuilt when they
 * change. Mutating methods other than addInitialLogSources and applyDisableLogSourceOverrides are
 * synchronized on this instance.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.base.LogBase;
import com.appdynamics.analytics.agent.pipeline.dynamic.LogSourceJobFileParser;
import com.appdynamics.analytics.agent.source.tail.LogSourceState;
import com.appdynamics.analytics.agent.source.tail.TailLogWatermarkState;
import com.codahale.metrics.health.HealthCheck.Result;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.checkerframework.checker.nullness.qual.Nullable;

@Slf4j
public class LogSources extends LogBase {
    /**
     * Matches persisted states whose configuration is remote-configured; a null entry never
     * matches.
     */
    private static final Predicate<LogSourceState> REMOTE_WATERMARK_SOURCES_PREDICATE = new Predicate<LogSourceState>() {
        @Override
        public boolean apply(@Nullable LogSourceState input) {
            return input != null && input.getLogSourceConfiguration().isRemoteConfigured();
        }
    };
    private static final Predicate<LogSource> REMOTE_LOG_SOURCES_PREDICATE = new Predicate<LogSource>() {
        @Override
        public boolean apply(@Nullable LogSource input) {
            return input != null && input.getConfiguration().isRemoteConfigured();
        }
    };
    /**
     * Not static because it reads configuration on every call, so the current forced-disabled set
     * is always used. It matches only locally configured sources, so listing a remote source's id
     * here has no effect.
     */
    private final Predicate<LogSource> FORCED_DISABLED_LOG_SOURCES_PREDICATE = new Predicate<LogSource>() {
        @Override
        public boolean apply(@Nullable LogSource input) {
            return input != null && 
                   configuration.getForcedDisabledSourceIds().contains(input.getId()) &&
                   input.getConfiguration().isLocalConfigured();
        }
    };
    /**
     * Any non-null source that is not remote-configured counts as local, so each one falls into
     * exactly one of the two groups.
     */
    private static final Predicate<LogSource> LOCAL_LOG_SOURCES_PREDICATE = Predicates.not(REMOTE_LOG_SOURCES_PREDICATE);
    private static final Predicate<LogSource> ALL_LOG_SOURCES_PREDICATE = Predicates.alwaysTrue();
    private static final Predicate<LogSource> EMPTY_LOG_SOURCES_PREDICATE = Predicates.alwaysFalse();
    
    @Getter private final LogSourcesConfiguration configuration;
    private final LogSourceJobFileParser jobFileParser;
    private final LogWatermarkManager logWatermarkManager;
    private final LogSourceItems sources;
    
    /**
     * True until the first updateRemoteSources call, which uses it to prune persisted remote
     * sources that the first update does not list.
     */
    private boolean firstConfigurationUpdate;

    public LogSources(LogComponentFactory factory, LogSourcesConfiguration configuration, LogSourceJobFileParser jobFileParser, ExecutorService executorService) {
        super("Log Sources", factory, executorService);
        this.configuration = configuration;
        this.jobFileParser = jobFileParser;
        
        this.sources = factory.createLogSourceItems(configuration.getMaxRunnableLogSources());
        // The persist interval is passed in milliseconds, e.g. the default of 1 second becomes
        // 1000.
        this.logWatermarkManager = factory.createLogWatermarkManager(this, executorService, configuration.getWatermarkPath(), configuration.getWatermarkPersistInterval().toMilliseconds());
        this.firstConfigurationUpdate = true;
    }
    
    @Override
	public synchronized void start() {
        // The isRunning guard makes a second start call a no-op.
        if (!isRunning()) {
            super.start();
            
            addInitialLogSources();
            // The non-startable predicate is installed before startAll, so the loaded switches and
            // forced ids already apply when the collection starts.
            applyDisableLogSourceOverrides();
            
            sources.startAll();
            logWatermarkManager.start();
        }
    }
    
    @Override
	public synchronized void stop() {
        if (isRunning()) {
            super.stop();
            
            sources.stopAll();
            logWatermarkManager.stop();
        }
    }

    @VisibleForTesting
    public void addInitialLogSources() {
        log.info("Loading previously persisted log source configuration and watermarks.");
        LogSourceWatermarkConfiguration sourceWatermarkConfiguration = logWatermarkManager.loadWatermarks();
        
        // The persisted global switch replaces the configured value, but the local switch is ORed.
        // For example, config false with file true gives true, and config true stays true whatever
        // the file holds.
        configuration.setDisableAllSources(sourceWatermarkConfiguration.isDisableAllSources());
        configuration.setDisableAllLocalSources(configuration.isDisableAllLocalSources() || sourceWatermarkConfiguration.isDisableAllLocalSources());
        // The persisted set replaces the configured ids outright rather than merging with them.
        configuration.setForcedDisabledSourceIds(sourceWatermarkConfiguration.getForcedDisabledSources());
        
        Collection<LogSourceState> sourceStates = sourceWatermarkConfiguration.getSourceStates();
        
        List<LogSourceConfiguration> localSources = jobFileParser.getLogSourceConfigurationsFromJobPaths();
        
        // make a single pass through all local sources and check to see if they are either:
        // 1) enabled
        // or
        // 2) currently have a watermark
        // if so, add them.
        Map<String, LogSourceState> localWatermarks = filterWatermarks(sourceStates, Predicates.not(REMOTE_WATERMARK_SOURCES_PREDICATE));
        
        // load all of the local sources
        for (LogSourceConfiguration sourceConfiguration : localSources) {
            // Job-file configurations are matched to local watermarks by id string.
            String logSourceId = sourceConfiguration.getId().toString();
            LogSourceState logSourceWatermark = localWatermarks.get(logSourceId); 
            // Stays null when no watermark matched or the match has no state, and addSource then
            // leaves the new source's state untouched.
            LogWatermarkState watermarkState = null;
            if (logSourceWatermark != null) {
                watermarkState = logSourceWatermark.getWatermarkState();
            }
            
            // only add (enabled) sources OR sources that already have a watermark
            if (!sourceConfiguration.isEnabled() && logSourceWatermark == null) {
                // For example, a disabled job that has a watermark is still added with its saved
                // state, while a disabled job without one is dropped.
                continue;
            }
            addSource(sourceConfiguration, watermarkState);
        }
        
        // add every source that has a persisted remote watermark
        for (LogSourceState sourceState : filterWatermarks(sourceStates, REMOTE_WATERMARK_SOURCES_PREDICATE).values()) {
            // A remote source's configuration comes only from the watermark file here, and it is
            // added whether or not it is enabled.
            LogSourceConfiguration sourceConfiguration = sourceState.getLogSourceConfiguration();
            LogWatermarkState watermarkState = sourceState.getWatermarkState();
            addSource(sourceConfiguration, watermarkState);
        }
    }

    public void applyDisableLogSourceOverrides() {
        Predicate<LogSource> nonStartablePredicate;
        // disableAllSources blocks every source; otherwise disableAllLocalSources blocks local
        // ones; otherwise none are blocked. The forced-disabled predicate is ORed in every case.
        if (configuration.isDisableAllSources()) {
            nonStartablePredicate = ALL_LOG_SOURCES_PREDICATE;
        } else if (configuration.isDisableAllLocalSources()) {
            nonStartablePredicate = LOCAL_LOG_SOURCES_PREDICATE;
        } else {
            nonStartablePredicate = EMPTY_LOG_SOURCES_PREDICATE;
        }
        nonStartablePredicate = Predicates.or(nonStartablePredicate, FORCED_DISABLED_LOG_SOURCES_PREDICATE);
        sources.setNonStartablePredicate(nonStartablePredicate);
    }

    private Map<String, LogSourceState> filterWatermarks( 
            Collection<LogSourceState> sourceStates, Predicate<LogSourceState> filterPredicate) {
        Map<String, LogSourceState> watermarkStateMap = new HashMap<String, LogSourceState>();
        // Keyed by configuration id string, so if two states share an id the later one in
        // iteration order wins.
        for (LogSourceState sourceState : Iterables.filter(sourceStates, filterPredicate)) {
            watermarkStateMap.put(sourceState.getLogSourceConfiguration().getId().toString(), sourceState);
        }
        return watermarkStateMap;        
    }
    
    public synchronized boolean existsSource(String logSourceId) {
        return sources.get(logSourceId) != null;
    }
    
    public synchronized void removeSource(String sourceId) {
        // Every removal, including those made from upsertSource and updateRemoteSources, is
        // followed by startPendingSources under the same lock.
        sources.removeSource(sourceId);
        sources.startPendingSources();
    }
    
    @VisibleForTesting
    public synchronized void addSource(LogSourceConfiguration sourceConfiguration, LogWatermarkState logWatermarkState) {
        // Unlike upsertSource, this does not look for an existing source with the same id. It
        // passes false where upsertSource passes the replaced source's running state.
        LogSource newLogSource = factory.createLogSource(sourceConfiguration, this.executorService);
        if (logWatermarkState != null) {
            newLogSource.setWatermarkState(logWatermarkState);
        }

        sources.addSource(newLogSource, false);
    }

    public synchronized void upsertSource(LogSourceConfiguration sourceConfiguration,
            boolean forceUpdateOnSameVersion) {
        String logSourceId = sourceConfiguration.getId().toString();
        LogWatermarkState logWatermarkState = null;
        boolean forceStart = false;

        LogSource oldLogSource = sources.getSource(logSourceId);
        // An equal revision returns early unless forced. For example, existing revision 3 with
        // incoming 3 changes nothing, while incoming 4 replaces the source.
        if (!forceUpdateOnSameVersion && oldLogSource != null) {
            long currentVersion = oldLogSource.getConfiguration().getRevisionNumber();
            if (currentVersion == sourceConfiguration.getRevisionNumber()) {
                return;
            }
        }
        
        // we can skip this log source since it is marked as disabled and it doesn't already exist
        if (oldLogSource == null && !sourceConfiguration.isEnabled()) {
            log.info("Skipping log source [{}] because it is disabled.", sourceConfiguration.getId());
            return;
        }

        // An existing source is replaced even when the new configuration is disabled; only
        // brand-new disabled sources are skipped.
        if (oldLogSource != null) {
            removeSource(logSourceId);
        }
        
        LogSource newLogSource = factory.createLogSource(sourceConfiguration, executorService);
        // carry over the running state and watermark of the replaced source
        if (oldLogSource != null) {
            // The replacement inherits the old source's running state, later passed to addSource,
            // and the same watermark state object.
            forceStart = oldLogSource.isRunning();
            logWatermarkState = oldLogSource.getWatermarkState();
            if (newLogSource != null && logWatermarkState != null) {
                newLogSource.setWatermarkState(logWatermarkState);
            }
        } else if (sourceConfiguration.isDisableImportedSourceId() && sourceConfiguration.getImportedFromSourceId() != null) {
            // this source may replace the source it was imported from
            oldLogSource = sources.getSource(sourceConfiguration.getImportedFromSourceId());
            if (oldLogSource != null) {
                // a still-running imported source is force disabled before its watermark is copied
                if (oldLogSource.isRunning()) {
                    log.warn("The old log source [{}] is still running. The log source will now be force disabled.", oldLogSource.getName());
                    // removeSource also runs startPendingSources, so this happens before the
                    // replacement is added.
                    removeSource(oldLogSource.getId().toString());
                }
                
                LogWatermarkState oldWatermarkState = oldLogSource.getWatermarkState();
                if (oldWatermarkState != null) {
                    // The cast requires the imported source's state to be a TailLogWatermarkState.
                    // It goes through makeCopy instead of being set directly as in the same-id
                    // case.
                    newLogSource.setWatermarkState(TailLogWatermarkState.makeCopy((TailLogWatermarkState)oldWatermarkState));
                }
            }
        }

        if (newLogSource != null) {
            sources.addSource(newLogSource, forceStart);
        }
        
        sources.startPendingSources();
    }
    
    public synchronized void updateRemoteSources(Collection<LogSourceConfiguration> upsertSources, Collection<String> deleteSourceIds) {
        // On the first call the deletes become all current remote ids, minus the upserted ids,
        // plus the given deletes. For example, remote A, B, C with upsert B and delete D gives
        // deletes A, C, D.
        if (this.firstConfigurationUpdate) {
            // ensure that any persisted remote log sources that don't show up get deleted
            List<String> allDeletedSourceIds = new ArrayList<String>();
            allDeletedSourceIds.addAll(getLogSourceIdsFromLogSources(getAllRemoteSources()));
            // removeAll drops every occurrence of an upserted id, so those sources are upserted in
            // place rather than deleted first.
            allDeletedSourceIds.removeAll(getLogSourceIdsFromLogSourceConfigurations(upsertSources));
            allDeletedSourceIds.addAll(deleteSourceIds);
            deleteSourceIds = allDeletedSourceIds;
            this.firstConfigurationUpdate = false;
        }

        // Deletes run before upserts. An id in both lists is removed and then created with no
        // existing source, so no watermark is carried over, and it is skipped if disabled.
        for (String logSourceId : deleteSourceIds) {
            log.info("Removing existing log source configuration [{}]", logSourceId);
            removeSource(logSourceId);
        }
        for (LogSourceConfiguration logSourceConfiguration : upsertSources) {
            log.info("Upserting log source configuration [{}]", logSourceConfiguration);
            // Passing false leaves a configuration with an unchanged revision alone.
            upsertSource(logSourceConfiguration, false);
        }
    }
    
    public synchronized void updateDisableSources(boolean disableAllLocalSources, boolean disableAllSources, Set<String> forcedDisabledSourceIds) {
        // Acts only if a flag changed or an incoming id is not already forced. For example, with
        // current {a}, incoming {a} and unchanged flags do nothing, while incoming {b} yields {a,
        // b}.
        if (configuration.isDisableAllLocalSources() != disableAllLocalSources || 
            configuration.isDisableAllSources() != disableAllSources ||
            !configuration.getForcedDisabledSourceIds().containsAll(forcedDisabledSourceIds)) {
            
            configuration.setDisableAllLocalSources(disableAllLocalSources);
            configuration.setDisableAllSources(disableAllSources);
            // Ids are only added here; this method never removes an id from the forced-disabled
            // set.
            configuration.getForcedDisabledSourceIds().addAll(forcedDisabledSourceIds);
            
            applyDisableLogSourceOverrides();
            sources.startPendingSources();
        }
    }

    @VisibleForTesting
    public Collection<String> getLogSourceIdsFromLogSources(Collection<LogSource> logSources) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (LogSource logSource : logSources) {
            builder.add(logSource.getId().toString());
        }
        return builder.build();
    }

    private Collection<String> getLogSourceIdsFromLogSourceConfigurations(Collection<LogSourceConfiguration> logSourceConfigurations) {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (LogSourceConfiguration logSourceConfiguration: logSourceConfigurations) {
            builder.add(logSourceConfiguration.getId().toString());
        }
        return builder.build();
    }

    @Override
	public synchronized Result check() {
    	// Builds "source: name, details: message" entries joined by "; ". Health is the AND over
    	// all sources, so with no sources the result is healthy with an empty message.
    	StringBuilder sb = new StringBuilder();
        boolean allRunning = true;

        int i = 0;
    	for (LogSource logSource : sources.getAll()) {
    		if (i > 0) {
    			sb.append("; ");
    		}
    		i++;
    		sb.append("source: ").append(logSource.getName());
    		Result sourceHealth =  logSource.check();
    		sb.append(", details: ").append(sourceHealth.getMessage());
    		
    		allRunning = allRunning && sourceHealth.isHealthy(); 
    	}
    	
    	return allRunning ? Result.healthy(sb.toString()) : Result.unhealthy(sb.toString());
    }
    
    public synchronized Collection<LogSource> getAllLogSources() {
        return sources.getAllLogSources();
    }
    
    public synchronized Collection<LogSource> getAllLocalSources() {
        // Collections2.filter returns a live view that is filtered as the caller iterates, after
        // this method's lock has been released.
        return Collections2.filter(sources.getAllLogSources(), LOCAL_LOG_SOURCES_PREDICATE);
    }
    
    public synchronized Collection<LogSource> getAllRemoteSources() {
        return Collections2.filter(sources.getAllLogSources(), REMOTE_LOG_SOURCES_PREDICATE);
    }
}
