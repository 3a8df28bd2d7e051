/*
 * Holds the body of a POST, PUT or PATCH request and turns it into an HTTP entity only when
 * getEntity is called. The setters just record the body, the content type and the gzip choice, so
 * the last setter call wins. Serialization happens in getEntity, so a body that can't be
 * serialized fails there and not when it is set.
 */
package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Builder of a request with a body (POST, PUT, PATCH). A String body is sent as it is, any other
 * object as JSON; the body is gzipped unless gzip is disabled.
 */
public class HttpEntityEnclosingRequestBuilder extends GenericHttpRequestBuilder<HttpEntityEnclosingRequestBuilder> {
    private Object requestEntity;
    /**
     * Stays JSON unless the four-argument setter replaces it; the two shorter setters never touch
     * it.
     */
    private ContentType contentType = ContentType.APPLICATION_JSON;
    private boolean gzipDisabled;

    HttpEntityEnclosingRequestBuilder(String method, ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        super(method, mapper, client, baseUri);
    }

    public HttpEntityEnclosingRequestBuilder setRequestEntity(Object entity) {
        return setRequestEntity(entity, false);
    }

    /**
     * Overwrites any earlier body and gzip choice but keeps the content type already set.
     */
    public HttpEntityEnclosingRequestBuilder setRequestEntity(Object entity, boolean disableGzip) {
        this.requestEntity = entity;
        this.gzipDisabled = disableGzip;
        return this;
    }

    public HttpEntityEnclosingRequestBuilder setRequestEntity(Object entity, ContentType contentType,
                                                              String contentTypeHeader, boolean disableGzip) {
        this.contentType = contentType;
        // The entity's content type and the Content-Type header come from separate arguments, and
        // this method does not check that they agree.
        return setRequestEntity(entity, disableGzip).setHeader("Content-Type", contentTypeHeader);
    }

    public boolean isGzipDisabled() {
        return gzipDisabled;
    }

    @Override
    protected HttpEntity getEntity() {
        // With no body set there is no entity, so the request goes out without a body.
        if (requestEntity == null) {
            return null;
        }
        byte[] body;
        try {
            // A String is sent as its UTF-8 bytes and is not passed through the mapper, so a
            // String that already holds JSON is not quoted a second time.
            body = requestEntity instanceof String ? ((String) requestEntity).getBytes(StandardCharsets.UTF_8)
                    : getMapper().writeValueAsBytes(requestEntity);
        } catch (JsonProcessingException e) {
            // The checked Jackson error is rethrown unchecked, so callers need no throws clause.
            throw Throwables.propagate(e);
        }
        HttpEntity entity = new ByteArrayEntity(body, contentType);
        // GzipCompressingEntity compresses the plain bytes as they are written.
        return gzipDisabled ? entity : new GzipCompressingEntity(entity);
    }
}
