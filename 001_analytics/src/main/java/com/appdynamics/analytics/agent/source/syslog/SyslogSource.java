/*
 * Receives syslog lines from a TCP server and hands them to a fixed pool of pipeline workers
 * through one shared bounded queue. The constructor builds one pipeline per configured thread, and
 * start submits one task per worker before it registers this object as the server's only listener.
 * onMessage puts each line on the queue, and any worker may take it and pass it to its own
 * pipeline. stop reverses start: it unregisters the listener, cancels the tasks, then closes the
 * server and removes it from the server registry. check reports health by counting tasks that have
 * finished.
 */
package com.appdynamics.analytics.agent.source.syslog;

import com.appdynamics.analytics.agent.source.LogComponentFactory;
import com.appdynamics.analytics.agent.source.LogSource;
import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.analytics.agent.source.LogWatermarkState;
import com.appdynamics.analytics.io.syslog.SyslogMessageListener;
import com.appdynamics.analytics.io.syslog.SyslogTcpServer;
import com.appdynamics.analytics.log.shared.dynamic.SyslogConfiguration;
import com.appdynamics.analytics.pipeline.framework.Pipeline;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.common.io.server.Servers;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.concurrent.ExitTrackableFutureTask;
import com.appdynamics.common.util.exception.Exceptions;
import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SyslogSource extends LogSource implements SyslogMessageListener {

    private final SyslogTcpServer  listenable;
    /**
     * Holds four slots per worker, so onMessage blocks its caller once the workers fall that far
     * behind.
     */
    private final ArrayBlockingQueue<CharSequence> queue;
    private final PipelineProcessor[] pipelineProcessors;
    private final List<ExitTrackableFutureTask<?>> pipelineProcessorsTasks;
	private Servers servers;

    public SyslogSource(LogSourceConfiguration configuration,
                        LogComponentFactory lcf,
                        ExecutorService executorService, SyslogTcpServer listenable, Servers servers) {
        super(String.format("%s [%s]", SyslogSource.class.getSimpleName(), configuration.getId()), configuration,
                lcf, executorService);

        this.listenable = listenable;
        this.servers = servers;
        Preconditions.checkArgument(configuration instanceof SyslogSourceConfiguration);
        SyslogSourceConfiguration syslogSrcCfg = (SyslogSourceConfiguration) configuration;

        SyslogConfiguration syslogCfg = syslogSrcCfg.getSyslogInputConfiguration().getSyslogConfiguration();
        int numThreads = syslogCfg.getNumThreads();
        // A thread count of zero still gets one worker. For example, numThreads 0 becomes 1, which
        // gives a queue capacity of 4.
        if (numThreads==0) {
            numThreads = 1;
        }
        
        final PipelineConfiguration pc = syslogSrcCfg.getSyslogInputConfiguration().getPipelineConfiguration();
        PipelineProcessor[] pp = new PipelineProcessor[numThreads];
        // When the pipeline is disabled, the array keeps its length but holds no processors.
        if (pc.isEnabled()) {
            for (int i = 0; i < pp.length; i++) {
                Pipeline<CharSequence> pipeline = factory.createPipeline(pc);
                pp[i] = new PipelineProcessor(pipeline);
            }
        }       
        // The capacity follows the array length: numThreads 3 gives 12 slots.
        this.queue = new ArrayBlockingQueue<>(pp.length*4);
        pipelineProcessors = pp;
        pipelineProcessorsTasks = Collections.synchronizedList(new LinkedList<>());
               
    }

    /**
     * Syslog input keeps no watermark. The getter returns null and the setter ignores its
     * argument.
     */
    @Override
    public LogWatermarkState getWatermarkState() {
        return null;
    }

    @Override
    public void setWatermarkState(LogWatermarkState watermarkState) {
    }

    @Override
    public synchronized void start() {
        if (!isRunning()) {
            // Drops any tasks left over from an earlier start before new ones are submitted.
            cancelAndClear();
            for (PipelineProcessor pipelineProcessor : pipelineProcessors) {
                ExitTrackableFutureTask pipelineRunnable = new ExitTrackableFutureTask(pipelineProcessor, null);
                executorService.submit(pipelineRunnable);
                pipelineProcessorsTasks.add(pipelineRunnable);
            }
            // Registration succeeds if this source is already the listener or if the slot was
            // empty. If another listener holds the slot, the tasks just submitted are cancelled
            // and the start fails.
            if (listenable.getListener() != this && !listenable.compareAndSetListener(null, this)) {
                //another listener is already registered on the server
                cancelAndClear();
                throw new IllegalStateException("Source [" + getName() + "] could not be started because there seems to be another listener already registered");
            }
            super.start();
        }
    }

    @Override
    public boolean isAlwaysRunnable() {
        return true;
    }

    private void cancelAndClear() {
        RuntimeException except = null;
        // Tries to cancel every task even if one fails. The list is cleared in every case, and
        // then the last failure is rethrown.
        for (ExitTrackableFutureTask runnable : pipelineProcessorsTasks) {
            try {
                ConcurrencyHelper.cancelWithWaitOnExit(runnable, 30000);
            } catch (RuntimeException e) {
                log.error("Failed to cancel a syslog pipeline processor.", e);
                except = e;
            }
        }
        pipelineProcessorsTasks.clear();
        if (except != null) {
            throw except;
        }
    }

    @Override
    public void onMessage(String message) {
        if (isRunning()) {
            try {
                // Lines that arrive while the source is not running are dropped. put waits for a
                // free slot instead of discarding the line.
                queue.put(message);
            } catch (InterruptedException e) {
                throw Exceptions.rethrowAsRuntimeException(e);
            }
        }
    }

    @Override
    public synchronized void stop() {
        // The listener is cleared only if it is still this source, so a listener registered by
        // another source is not removed.
        listenable.compareAndSetListener(this, null);
        try {
            cancelAndClear();
        } finally {
            // Because this runs in finally, the server is closed even when cancelling a task
            // throws. It is closed only if the source was running.
            if (isRunning()) {
                super.stop();
                closeConnection((SyslogSourceConfiguration) getConfiguration());
          }
        }
    }

    @Override
    public HealthCheck.Result check() {
        int total;
        int numRunning = 0;
        // The list must be locked by hand while iterating, because a synchronized list only guards
        // single calls.
        synchronized (pipelineProcessorsTasks) {
            total = pipelineProcessorsTasks.size();
            for (Future<?> future : pipelineProcessorsTasks) {
                numRunning += future.isDone() ? 0 : 1;
            }
        }
        // For example, 4 tasks with 1 finished reports "[1] out of [4]" as unhealthy. With no
        // tasks, the result is "All [0]" and healthy.
        return numRunning < total ? 
                HealthCheck.Result.unhealthy("[" + (total - numRunning) + "] out of [" + total + "] pipelines are not running") : 
                HealthCheck.Result.healthy("All [" + total + "] pipelines are running");
    }

        // Closes the syslog TCP server and removes it from the registered servers
    public void closeConnection(SyslogSourceConfiguration configuration) {
        String serverId = configuration.getSyslogInputConfiguration().getSyslogConfiguration().getServerId();
        try {
            // Failures are logged rather than thrown, so stop can still finish.
            listenable.close();
            servers.remove(serverId);
        } catch (Exception e) {
            log.warn("Error occurred while closing [{}]", serverId, e);
        }
    }
    

    /**
     * Each worker owns its own pipeline but shares the queue with the other workers. The pipeline
     * is started and stopped only on the worker's thread.
     */
    class PipelineProcessor implements Runnable {
        private final Pipeline<CharSequence> pipeline;
        
        PipelineProcessor(Pipeline<CharSequence> pipeline) {
            this.pipeline = pipeline;
        }

        public void run() {
            pipeline.start();
            try {
                Thread self = Thread.currentThread();
                try {
                    CharSequence chars = null;
                    while (!self.isInterrupted()) {
                        // The 100 ms poll timeout lets the loop see an interrupt at least that
                        // often, even when no lines arrive.
                        if ((chars = queue.poll(100, TimeUnit.MILLISECONDS)) == null) {
                            continue;
                        }
                        pipeline.call(chars);
                    }
                } catch (InterruptedException e) {
                    // An interrupt raised while waiting in poll ends the loop as a runtime
                    // exception rather than a normal return.
                    throw Exceptions.rethrowAsRuntimeException(e);
                }
            } finally {
                // The pipeline is stopped however the loop ends.
                pipeline.stop();
            }
        }

    }



}
