/*
 * Checks that the async client's streamed GET rebuilds whole values from response bodies that a
 * local HttpServer sends in deliberately split, separately flushed chunks. StreamingClient.stream
 * registers a handler that collects each delivered object into a list and completes a future on
 * success or failure. It then submits the request in either object-stream or text mode and blocks
 * on that future. The test covers JSON values cut across chunks, typed parsing into JsonNode, raw
 * text pass-through, and a 404 whose body becomes a RestException carrying the error code.
 */
package com.appdynamics.analytics.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ClientFrameworkTest {

    /** An async client that streams GET responses as the 018 query client does. */
    static class StreamingClient extends DropwizardAsyncClient {
        StreamingClient(ObjectMapper mapper, AbstractAsyncAnalyticsHttpClient.Builder<?> builder, URI baseUri) {
            super(mapper, builder, baseUri);
        }

        <T> List<T> stream(String path, Class<T> type, boolean asText) throws Exception {
            List<T> received = new ArrayList<>();
            // Bridges the callback thread to the caller: complete finishes it with the handler's
            // Boolean, and failed finishes it exceptionally, so done.get rethrows the error
            // wrapped in an ExecutionException.
            CompletableFuture<Boolean> done = new CompletableFuture<>();
            AsyncObjectResponseHandler<T> handler = new AsyncObjectResponseHandler<T>() {
                public void onObject(T object) {
                    received.add(object);
                }

                public void complete(Boolean result) {
                    done.complete(result);
                }

                public void failed(Exception ex) {
                    done.completeExceptionally(ex);
                }
            };
            HttpRequestBuilder request = getRequestFactory().get().appendPath(path);
            if (asText) {
                // The cast only matches when T is String, so text mode is used with String.class,
                // as in the csv call.
                submitAsyncString(request, (AsyncObjectResponseHandler<String>) handler, 200);
            } else {
                submitAsyncObjectStream(request, handler, 200, type);
            }
            // Waits at most five seconds and throws TimeoutException if neither complete nor
            // failed is called; the 404 case relies on the ExecutionException raised here.
            done.get(5, TimeUnit.SECONDS);
            return received;
        }
    }

    @Test
    void streamedValuesSplitAcrossChunksReachTheHandlerWhole() throws Exception {
        // Port 0 lets the OS choose a free port, which the builder reads back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/q/", exchange -> {
            // csv splits the row "1,2" between two chunks; json ends the first object only in the
            // second chunk, splits the array [2,3] across chunks, and then adds a bare string
            // value.
            String[] chunks = exchange.getRequestURI().getPath().endsWith("csv")
                    ? new String[] {"a,b\n1,", "2\n3,4"} : new String[] {"{\"a\":1", "}{\"a\":[2,", "3]} \"é\""};
            int status = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            // A length of 0 makes HttpServer use chunked transfer encoding, so the body length is
            // not known in advance.
            exchange.sendResponseHeaders(status, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                // A 404 replaces the normal chunks with a single error body whose "code" field the
                // client should surface.
                for (String chunk : status == 404 ? new String[] {"{\"code\":\"Missing.EventType\"}"} : chunks) {
                    body.write(chunk.getBytes(StandardCharsets.UTF_8));
                    // Flushing after each chunk sends the pieces separately, so the client must
                    // join partial values rather than receive one complete buffer.
                    body.flush();
                }
            }
        });
        server.start();
        AbstractAsyncAnalyticsHttpClient.Builder<StreamingClient> builder =
                new AbstractAsyncAnalyticsHttpClient.Builder<StreamingClient>("127.0.0.1", server.getAddress().getPort()) {
                    protected StreamingClient buildInternal() {
                        // The paths given to stream are appended to this base, so their requests
                        // reach the "/q/" context above.
                        return new StreamingClient(mapper, this, buildBaseUri("/q"));
                    }
                };
        try (StreamingClient streaming = builder.build()) {
            // Three JSON values arrive from three chunks, each delivered as its own complete text
            // regardless of where the chunk boundaries fell.
            assertEquals(List.of("{\"a\":1}", "{\"a\":[2,3]}", "\"é\""), streaming.stream("json", String.class, false));
            // The second value {"a":[2,3]} parses into a node whose array has 2 elements.
            assertEquals(2, streaming.stream("json", JsonNode.class, false).get(1).get("a").size());
            // Text mode passes the raw pieces through, so only their concatenation is checked, not
            // how many pieces arrive.
            assertEquals("a,b\n1,2\n3,4", String.join("", streaming.stream("csv", String.class, true)));
            ExecutionException missing = assertThrows(ExecutionException.class,
                    () -> streaming.stream("missing", JsonNode.class, false));
            // The error code comes from the 404 body.
            assertEquals("Missing.EventType", ((RestException) missing.getCause()).getCode());
        } finally {
            // In finally, so the server stops even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }
}
