package com.appdynamics.analytics.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricConfigurationCreationResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.MetricsServiceStub;

class ClientFrameworkTest {
    private static MetricsServiceStub stub;
    private static StubClient client;

    /** A sync client of the metrics stand-in, built as the 018 clients are. */
    static class StubClient extends DropwizardClient {
        protected StubClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
            super(mapper, client, baseUri);
        }
    }

    /** An async client that streams GET responses as the 018 query client does. */
    static class StreamingClient extends DropwizardAsyncClient {
        StreamingClient(ObjectMapper mapper, AbstractAsyncAnalyticsHttpClient.Builder<?> builder, URI baseUri) {
            super(mapper, builder, baseUri);
        }

        <T> List<T> stream(String path, Class<T> type, boolean asText) throws Exception {
            List<T> received = new ArrayList<>();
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
                submitAsyncString(request, (AsyncObjectResponseHandler<String>) handler, 200);
            } else {
                submitAsyncObjectStream(request, handler, 200, type);
            }
            done.get(5, TimeUnit.SECONDS);
            return received;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        stub = new MetricsServiceStub(0, "key");
        client = AbstractAnalyticsClient.builder(StubClient.class, "http", "localhost", stub.getPort())
                .basePath("/v1").build();
    }

    @AfterAll
    static void stop() throws Exception {
        stub.close();
    }

    @Test
    void restExceptionReadsStatusAndCodeFromTheErrorBody() {
        RestException conflict = RestException.fromErrorBody(409,
                "{\"statusCode\":409,\"code\":\"Conflict.EventType\",\"message\":\"exists\",\"developerMessage\":null}");
        RestException plain = RestException.fromErrorBody(502, "Bad gateway");

        assertEquals(409, conflict.getStatusCode());
        assertEquals("Conflict.EventType", conflict.getCode());
        assertEquals(502, plain.getStatusCode());
        assertNull(plain.getCode());
        assertEquals("HTTP status [502]: Bad gateway", plain.getMessage());
    }

    @Test
    void pathSegmentsJoinUnderTheBasePathAndNullQueryValuesAreLeftOut() throws Exception {
        HttpRequestFactory factory = new HttpRequestFactory(new ObjectMapper(), null, URI.create("http://host:1/"));

        HttpUriRequest request = factory.get().appendPath("/rest/agent/", "hiddenFields/_delete", "", null)
                .addQueryParam("start", "1").addQueryParam("end", null).getHttpRequest();

        assertEquals("http://host:1/rest/agent/hiddenFields/_delete?start=1", request.getURI().toString());
        assertEquals("http://host:1/_ping", factory.get().appendPath("v1").setPath("_ping").getHttpRequest().getURI().toString());
    }

    @Test
    void requestEntitiesAreGzippedUnlessDisabled() throws Exception {
        HttpRequestFactory factory = new HttpRequestFactory(new ObjectMapper(), null, URI.create("http://host:1/v1"));

        HttpEntity gzipped = ((HttpEntityEnclosingRequest) factory.post().setRequestEntity(List.of("a")).getHttpRequest()).getEntity();
        HttpEntity plain = ((HttpEntityEnclosingRequest) factory.post().setRequestEntity("raw", true).getHttpRequest()).getEntity();

        assertEquals("gzip", gzipped.getContentEncoding().getValue());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        gzipped.writeTo(written);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(written.toByteArray()))) {
            assertEquals("[\"a\"]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertNull(plain.getContentEncoding());
        assertEquals("raw", EntityUtils.toString(plain));
    }

    @Test
    void syncClientSendsGzippedJsonAndReadsTheTypedResponse() {
        MetricConfiguration configuration = new MetricConfiguration(new MetricIdentifier("initech", 7L),
                "SELECT count(*) FROM transactions");

        MetricConfigurationCreationResponse response = client.getRequestFactory().post()
                .appendPath("metric-configs").addHeader("Authorization", client.buildStandardAuthHeader("user", "key"))
                .setRequestEntity(List.of(configuration)).expecting(200)
                .execute(MetricConfigurationCreationResponse.class);

        assertEquals(List.of(configuration), response.getCreatedMetricConfigurations());
    }

    @Test
    void streamedValuesSplitAcrossChunksReachTheHandlerWhole() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/q/", exchange -> {
            String[] chunks = exchange.getRequestURI().getPath().endsWith("csv")
                    ? new String[] {"a,b\n1,", "2\n3,4"} : new String[] {"{\"a\":1", "}{\"a\":[2,", "3]} \"é\""};
            int status = exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                for (String chunk : status == 404 ? new String[] {"{\"code\":\"Missing.EventType\"}"} : chunks) {
                    body.write(chunk.getBytes(StandardCharsets.UTF_8));
                    body.flush();
                }
            }
        });
        server.start();
        AbstractAsyncAnalyticsHttpClient.Builder<StreamingClient> builder =
                new AbstractAsyncAnalyticsHttpClient.Builder<StreamingClient>("127.0.0.1", server.getAddress().getPort()) {
                    protected StreamingClient buildInternal() {
                        return new StreamingClient(mapper, this, buildBaseUri("/q"));
                    }
                };
        try (StreamingClient streaming = builder.build()) {
            assertEquals(List.of("{\"a\":1}", "{\"a\":[2,3]}", "\"é\""), streaming.stream("json", String.class, false));
            assertEquals(2, streaming.stream("json", JsonNode.class, false).get(1).get("a").size());
            assertEquals("a,b\n1,2\n3,4", String.join("", streaming.stream("csv", String.class, true)));
            ExecutionException missing = assertThrows(ExecutionException.class,
                    () -> streaming.stream("missing", JsonNode.class, false));
            assertEquals("Missing.EventType", ((RestException) missing.getCause()).getCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void syncClientPingsAndFailsOnAnUnexpectedStatus() {
        client.ping();

        RestException notFound = assertThrows(RestException.class,
                () -> client.getRequestFactory().get().appendPath("nothing-here").expecting(200).executeAndReturnRawResponseString());
        assertEquals(404, notFound.getStatusCode());
    }
}
