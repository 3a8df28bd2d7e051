package com.appdynamics.analytics.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricConfigurationCreationResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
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

    @BeforeAll
    static void start() throws Exception {
        stub = new MetricsServiceStub().start(0);
        client = AbstractAnalyticsClient.builder(StubClient.class, "http", "127.0.0.1", stub.getPort())
                .basePath("/v1").build();
    }

    @AfterAll
    static void stop() throws Exception {
        stub.stop();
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
                .appendPath("metric-configs").setRequestEntity(List.of(configuration)).expecting(200)
                .execute(MetricConfigurationCreationResponse.class);

        assertEquals(List.of(configuration), response.getCreatedMetricConfigurations());
    }

    @Test
    void syncClientPingsAndFailsOnAnUnexpectedStatus() {
        client.ping();

        RestException notFound = assertThrows(RestException.class,
                () -> client.getRequestFactory().get().appendPath("nothing-here").expecting(200).executeAndReturnRawResponseString());
        assertEquals(404, notFound.getStatusCode());
    }
}
