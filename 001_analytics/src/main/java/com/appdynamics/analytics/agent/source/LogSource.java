package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.base.LogBase;
import com.appdynamics.common.util.item.Item;

import java.util.concurrent.ExecutorService;

/**
 * A source of log lines that runs them through its pipeline; known by its configuration's id.
 */
public abstract class LogSource extends LogBase implements Item<Object> {

    private final LogSourceConfiguration configuration;

    protected LogSource(String name, LogSourceConfiguration configuration, LogComponentFactory factory,
                        ExecutorService executorService) {
        super(name, factory, executorService);
        this.configuration = configuration;
    }

    public LogSourceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public Object getId() {
        return configuration.getId();
    }

    public boolean isEnabled() {
        return configuration.isEnabled();
    }

    /**
     * True for sources that run whatever the limit of running sources.
     */
    public boolean isAlwaysRunnable() {
        return false;
    }

    /**
     * Where the source has got to, saved with the watermarks; null when it keeps no place.
     */
    public abstract LogWatermarkState getWatermarkState();

    public abstract void setWatermarkState(LogWatermarkState watermarkState);
}
