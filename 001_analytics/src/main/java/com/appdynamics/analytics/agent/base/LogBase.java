package com.appdynamics.analytics.agent.base;

import com.appdynamics.analytics.agent.source.LogComponentFactory;
import com.appdynamics.common.util.health.HealthCheckable;
import com.appdynamics.common.util.lifecycle.LifecycleAware;
import com.codahale.metrics.health.HealthCheck;

import java.util.concurrent.ExecutorService;

/**
 * Base of the agent's log parts (sources, inputs, the watermark manager): a name, the component factory
 * that made it, the executor its tasks run on, and a running flag that start and stop set.
 */
public abstract class LogBase implements LifecycleAware, HealthCheckable {

    private static final long SLEEP_STEP_MILLIS = 100;

    private final String name;
    protected final LogComponentFactory factory;
    protected final ExecutorService executorService;
    private volatile boolean running;

    protected LogBase(String name, LogComponentFactory factory, ExecutorService executorService) {
        this.name = name;
        this.factory = factory;
        this.executorService = executorService;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void start() {
        running = true;
    }

    @Override
    public synchronized void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public HealthCheck.Result check() {
        return running ? HealthCheck.Result.healthy("running") : HealthCheck.Result.unhealthy("not running");
    }

    /**
     * Sleeps for the time given, or less when the part stops or the thread is interrupted meanwhile.
     */
    public void sleepWhileRunning(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            for (long left = millis; left > 0 && running; left = end - System.currentTimeMillis()) {
                Thread.sleep(Math.min(left, SLEEP_STEP_MILLIS));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
