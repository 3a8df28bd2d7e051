package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

/**
 * Common base of the sync and async clients: the mapper, the request factory and the
 * Authorization header values.
 */
public abstract class BaseAnalyticsClient {
    private final ObjectMapper mapper;
    private final HttpRequestFactory requestFactory;

    protected BaseAnalyticsClient(ObjectMapper mapper, HttpRequestFactory requestFactory) {
        this.mapper = mapper;
        this.requestFactory = requestFactory;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    public HttpRequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * Basic credentials of an account: "Basic " + base64(principalName:principalKey).
     */
    protected String buildStandardAuthHeader(String principalName, String principalKey) {
        String credentials = principalName + ":" + principalKey;
        return "Basic " + BaseEncoding.base64().encode(credentials.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A system or API key, sent as a bearer token.
     */
    protected String buildSystemAuthzHeader(String key) {
        return "Bearer " + key;
    }
}
