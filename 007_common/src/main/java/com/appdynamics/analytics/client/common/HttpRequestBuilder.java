package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Builder of a request without a body (GET, DELETE).
 */
public class HttpRequestBuilder extends GenericHttpRequestBuilder<HttpRequestBuilder> {
    HttpRequestBuilder(String method, ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        super(method, mapper, client, baseUri);
    }
}
