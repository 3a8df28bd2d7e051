/*
 * Turns an HTTP response into a typed result or an exception. consumeResponseAs calls resolve and
 * then closes the response. resolve turns IO failures into ClientException and hands off to read.
 * read decompresses a gzip body, reads the whole body as UTF-8 text and checks the status. Only
 * after that does it choose how to convert the text.
 */
package com.appdynamics.analytics.client.common;

import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Checks a response's status and reads its body: nothing for Void, the raw text for String,
 * else JSON into the given type. The sync and async clients share this.
 */
public final class RestClientUtils {
    private RestClientUtils() {
    }

    /**
     * Checks, reads and closes the response.
     */
    public static <T> T consumeResponseAs(CloseableHttpResponse response, int expectedStatus, ObjectMapper mapper,
                                          Class<T> type) {
        // Try-with-resources closes the response even when resolve throws a RestException.
        try (CloseableHttpResponse consumed = response) {
            return resolve(consumed, expectedStatus, mapper, type);
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    /**
     * Checks and reads the response; its headers stay readable.
     */
    public static <T> T resolve(CloseableHttpResponse response, int expectedStatus, ObjectMapper mapper,
                                Class<T> type) {
        try {
            // The int status is boxed, so it is never null here and only that exact code passes.
            // For example, 204 fails when 200 is expected.
            return read(response, expectedStatus, mapper, mapper.constructType(type));
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    /**
     * Without an expected status any 2xx passes.
     */
    static boolean isExpected(int status, Integer expectedStatus) {
        // With null, 204 passes because 204 / 100 is 2, and 302 fails; with 200, only 200 passes.
        return expectedStatus == null ? status / 100 == 2 : status == expectedStatus;
    }

    @SuppressWarnings("unchecked")
    static <T> T read(HttpResponse response, Integer expectedStatus, ObjectMapper mapper, JavaType type)
            throws IOException {
        HttpEntity entity = response.getEntity();
        Header encoding = response.getFirstHeader("Content-Encoding");
        // Only a Content-Encoding of gzip, in any case, is decompressed; other encodings are read
        // as they arrive.
        if (entity != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            entity = new GzipDecompressingEntity(entity);
        }
        // The body is read before the status check so that an error response's text can go to
        // RestException.fromErrorBody.
        String body = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        int status = response.getStatusLine().getStatusCode();
        if (!isExpected(status, expectedStatus)) {
            throw RestException.fromErrorBody(status, body);
        }
        Class<?> rawType = type.getRawClass();
        // Void skips parsing, but the body has already been read and the status checked by this
        // point.
        if (rawType == Void.class) {
            return null;
        }
        if (rawType == String.class) {
            return (T) body;
        }
        // A missing or empty body gives null instead of being handed to the mapper.
        return body == null || body.isEmpty() ? null : mapper.readValue(body, type);
    }
}
