/*
 * Checks that EventServicePublishStage sends events to an EventsServiceStub in batches. A batch
 * goes out as soon as it holds batchSize events. The remainder is flushed by stop even when the
 * calling thread's interrupt flag is set, and stop must leave that flag set.
 */
package com.appdynamics.analytics.agent.pipeline.event;

import static com.appdynamics.analytics.agent.AgentFixture.ACCOUNT;
import static com.appdynamics.analytics.agent.AgentFixture.EVENT_TYPE;
import static com.appdynamics.analytics.agent.AgentFixture.KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.agent.AgentFixture;
import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.analytics.pipeline.util.PipelineHelper;
import com.appdynamics.common.util.health.MeteredHealthCheck;

import io.dropwizard.setup.Environment;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class EventServicePublishStageTest {

    @Test
    void aFullBatchIsPublishedAtOnceAndTheRestWhenTheStageStopsEvenInAnInterruptedThread() throws Exception {
        try (EventsServiceStub service = AgentFixture.eventsService(0)) {
            EventServicePublishStageFactoryConfig configuration = new EventServicePublishStageFactoryConfig();
            // Batch size 2 with a 60-second flush interval means "one" and "two" fill a batch and
            // go out at once. "three" can only leave through stop, because the timed flush cannot
            // fire during the test.
            configuration.setBatchSize(2);
            configuration.setFlushIntervalMillis(60_000);
            // The check counts as healthy only while the error count is zero.
            MeteredHealthCheck health = new MeteredHealthCheck("publish", new Environment("test"), (success, error) -> error == 0);
            EventServicePublishStage stage = new EventServicePublishStage(PipelineHelper.parameters("p", null, null), configuration, health,
                    AgentFixture.client(service), ACCOUNT, KEY);
            stage.start();
            for (String message : List.of("one", "two", "three")) {
                stage.process(new MessagePack<>(EVENT_TYPE, "{\"message\":\"" + message + "\"}"));
            }
            assertEquals(List.of("one", "two"), AgentFixture.messages(service));
            // as a syslog processor that is cancelled: the interrupt neither loses the rest nor is lost
            Thread.currentThread().interrupt();
            stage.stop();
            // Thread.interrupted both tests the flag and clears it, so the flag set above does not
            // leak into later tests.
            assertTrue(Thread.interrupted());
            assertEquals(List.of("one", "two", "three"), AgentFixture.messages(service));
            // The success meter counts events, 3, not the 2 batches that carried them.
            assertEquals(3, health.getMeterSuccess().getCount());
        }
    }
}
