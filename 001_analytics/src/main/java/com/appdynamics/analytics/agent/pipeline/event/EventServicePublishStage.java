package com.appdynamics.analytics.agent.pipeline.event;

import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.health.MeteredHealthCheck;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

/**
 * Publishes the events it gets (event type and JSON) to the events service, in batches per event type: a
 * batch goes when it is full, at the flush interval and when the stage stops. Each event published counts
 * as a success of the health check, each one that could not be as an error (the batch is then dropped).
 * The events are handed on to the next stage, if any.
 */
@Slf4j
public class EventServicePublishStage extends AbstractPipelineStage<MessagePack<String, String>, MessagePack<String, String>> {

    private static final ScheduledExecutorService FLUSHER =
            Executors.newSingleThreadScheduledExecutor(ConcurrencyHelper.newDaemonThreadFactory("event-service-flush-%d"));

    private final EventServicePublishStageFactoryConfig configuration;
    private final MeteredHealthCheck healthCheck;
    private final EventServiceClient client;
    private final String accountName;
    private final String accessKey;
    private final Map<String, List<String>> batches = new LinkedHashMap<>();
    private int batched;
    private ScheduledFuture<?> flushing;

    public EventServicePublishStage(PipelineStageParameters<MessagePack<String, String>> parameters,
                                    EventServicePublishStageFactoryConfig configuration, MeteredHealthCheck healthCheck,
                                    EventServiceClient client, String accountName, String accessKey) {
        super(parameters);
        this.configuration = configuration;
        this.healthCheck = healthCheck;
        this.client = client;
        this.accountName = accountName;
        this.accessKey = accessKey;
    }

    @Override
    public synchronized void start() {
        long interval = configuration.getFlushIntervalMillis();
        flushing = FLUSHER.scheduleWithFixedDelay(this::flush, interval, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    public void process(MessagePack<String, String> event) {
        synchronized (this) {
            batches.computeIfAbsent(event.getKey(), eventType -> new ArrayList<>()).add(event.getMessage());
            if (++batched >= configuration.getBatchSize()) {
                flush();
            }
        }
        invokeNext(event);
    }

    /**
     * Publishes what is left and closes the client, also from a thread that is being interrupted (a source's
     * processor that is cancelled), whose interrupt would fail the requests; the interrupt is kept for the
     * caller.
     */
    @Override
    public void stop() {
        boolean interrupted = Thread.interrupted();
        try {
            synchronized (this) {
                if (flushing != null) {
                    flushing.cancel(false);
                }
                flush();
            }
            if (client instanceof Closeable) {
                ((Closeable) client).close();
            }
        } catch (IOException e) {
            log.warn("The events service client could not be closed", e);
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    synchronized void flush() {
        for (Map.Entry<String, List<String>> batch : batches.entrySet()) {
            publish(batch.getKey(), batch.getValue());
        }
        batches.clear();
        batched = 0;
    }

    private void publish(String eventType, List<String> events) {
        try {
            client.publishEvents(accountName, accessKey, eventType, "[" + String.join(",", events) + "]").get();
            healthCheck.getMeterSuccess().mark(events.size());
        } catch (RuntimeException e) {
            healthCheck.getMeterError().mark(events.size());
            log.error("[{}] events of type [{}] could not be published: {}", events.size(), eventType, e.toString());
        }
    }
}
