/*
 * Runs the synchronous and asynchronous query clients against one events service stub started for
 * the whole class. Setup uses NioAnalyticsClient to register the orders type and publish three
 * events, one with an extra region field and one with an explicit eventTimestamp. The tests send
 * the same query through the streamed, awaited and streaming calls, export CSV, delete by query
 * and look up the job status, and check that a syntax error comes back as 400. Teardown closes the
 * event client, the async query client and the stub.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.appdynamics.analytics.shared.rest.dto.asyncjob.AsyncJobResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class QueryEventsClientsTest {
    private static final String KEY = "key-1";
    /**
     * Expected answer to the LIMIT 2 query: the field names, the id and total of the first two
     * events, and the row count.
     */
    private static final String RESULT = "[{\"fields\":[\"id\",\"total\"],\"results\":[[\"1\",5],[\"2\",7]],\"total\":2}]";
    private static EventsServiceStub service;
    private static NioAnalyticsClient events;
    private static DefaultQueryEventsClient queries;
    private static DefaultAsyncQueryEventsClient asyncQueries;

    @BeforeAll
    static void start() throws Exception {
        service = new EventsServiceStub(0, KEY);
        events = NioAnalyticsClient.builder("http", "localhost", service.getPort()).build();
        queries = DefaultQueryEventsClient.builder("http", "localhost", service.getPort()).build();
        asyncQueries = DefaultAsyncQueryEventsClient.builder("http", "localhost", service.getPort()).build();
        events.registerEventType("acme", KEY, "orders", "{\"schema\":{\"id\":\"string\",\"total\":\"integer\"}}").get();
        events.publishEvents("acme", KEY, "orders",
                "[{\"id\":\"1\",\"total\":5,\"region\":\"eu\"},{\"id\":\"2\",\"total\":7},{\"id\":\"3\",\"total\":9,\"eventTimestamp\":1000}]").get();
    }

    @AfterAll
    static void stop() throws Exception {
        events.close();
        asyncQueries.close();
        service.close();
    }

    /** Collects what a streaming call hands on. */
    private static class Collector<T> implements AsyncObjectResponseHandler<T> {
        /**
         * A copy-on-write list lets objects be added and read from different threads without
         * locking.
         */
        final List<T> objects = new CopyOnWriteArrayList<>();

        @Override
        public void onObject(T object) {
            objects.add(object);
        }

        @Override
        public void complete(Boolean result) {
        }

        @Override
        public void failed(Exception ex) {
        }
    }

    @Test
    void queryExportAndDeleteTheEventsOfAType() throws Exception {
        String query = "SELECT id, total FROM orders LIMIT 2";
        assertEquals(RESULT, queries.streamedQueryEvents("acme", KEY, query, null, null, false, null, null, null, null, null,
                null).getOnlyElementAndClose());
        assertEquals(RESULT, asyncQueries.queryEvents2("acme", KEY, query, null, null, null, null, null, null, null, null).get());
        // The range runs from half a second to two seconds after the epoch, so only the event with
        // eventTimestamp 1000 falls inside it.
        assertEquals("[{\"fields\":[\"id\"],\"results\":[[\"3\"]],\"total\":1}]", asyncQueries.queryEvents2("acme", KEY,
                "SELECT id FROM orders", "1970-01-01T00:00:00.500Z", "1970-01-01T00:00:02Z", null, null, null, null, null, null).get());

        Collector<String> streamed = new Collector<>();
        // The streaming call hands each result object to the Collector, and its future yields
        // true; here exactly one object arrives, equal to RESULT.
        assertTrue(asyncQueries.streamingObjectQuery("acme", KEY, query, null, null, true, null, null, null, null, null, null,
                streamed, String.class).get());
        assertEquals(List.of(RESULT), streamed.objects);

        // CSV export writes a header line and then one line per row.
        assertEquals("id,total\n1,5\n2,7\n", queries.exportEventsQuery("acme", KEY, query, null, null, null, null));
        Collector<String> csv = new Collector<>();
        asyncQueries.exportEventsQuery2("acme", KEY, "SELECT region FROM orders", null, null, null, null, csv).get();
        // Only the first event has region, so the other two rows are empty lines; the chunks are
        // joined before comparing in case the text arrives in several pieces.
        assertEquals("region\neu\n\n\n", String.join("", csv.objects));

        // Deleting by query starts a job whose status is looked up by its GUID; a query afterwards
        // finds no events.
        AsyncJobResponse job = queries.delete("acme", KEY, null, null, "SELECT * FROM orders");
        AsyncJobResponse status = queries.deleteStatus("acme", KEY, job.getJobGuid());
        assertEquals(job.getJobGuid(), status.getJobGuid());
        assertEquals("[{\"fields\":[],\"results\":[],\"total\":0}]",
                asyncQueries.queryEvents2("acme", KEY, "SELECT * FROM orders", null, null, null, null, null, null, null, null).get());
    }

    @Test
    void aSyntaxErrorIsABadRequest() {
        // The synchronous call throws RestException itself, with status 400 and the code
        // Invalid.Query.
        RestException error = assertThrows(RestException.class, () -> queries.streamedQueryEvents("acme", KEY,
                "SELECT FROM WHERE", null, null, false, null, null, null, null, null, null));
        assertEquals(400, error.getStatusCode());
        assertEquals("Invalid.Query", error.getCode());
    }
}
