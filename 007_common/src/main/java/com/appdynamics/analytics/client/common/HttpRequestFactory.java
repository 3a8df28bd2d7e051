/*
 * Hands out a new builder on every call, each built from the one mapper, client and base URI given
 * at construction. Builders share these three objects but no per-request state. GET and DELETE get
 * the builder without a body; POST, PUT and PATCH get the builder that carries one. The method
 * name comes from the HttpClient request class constants.
 */
package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Creates request builders rooted at the client's base URI. The sync client is null for async
 * clients, whose requests are submitted by the client itself.
 */
public class HttpRequestFactory {
    private final ObjectMapper mapper;
    private final CloseableHttpClient client;
    private final URI baseUri;

    /**
     * No argument is checked here, so a null goes straight into every builder made later.
     */
    public HttpRequestFactory(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        this.mapper = mapper;
        this.client = client;
        this.baseUri = baseUri;
    }

    public HttpRequestBuilder get() {
        return new HttpRequestBuilder(HttpGet.METHOD_NAME, mapper, client, baseUri);
    }

    public HttpRequestBuilder delete() {
        return new HttpRequestBuilder(HttpDelete.METHOD_NAME, mapper, client, baseUri);
    }

    /**
     * Each call returns a fresh builder, so a body set for one request never carries over into the
     * next.
     */
    public HttpEntityEnclosingRequestBuilder post() {
        return new HttpEntityEnclosingRequestBuilder(HttpPost.METHOD_NAME, mapper, client, baseUri);
    }

    public HttpEntityEnclosingRequestBuilder put() {
        return new HttpEntityEnclosingRequestBuilder(HttpPut.METHOD_NAME, mapper, client, baseUri);
    }

    public HttpEntityEnclosingRequestBuilder patch() {
        return new HttpEntityEnclosingRequestBuilder(HttpPatch.METHOD_NAME, mapper, client, baseUri);
    }
}
