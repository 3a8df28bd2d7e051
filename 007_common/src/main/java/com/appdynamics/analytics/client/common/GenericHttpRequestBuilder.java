package com.appdynamics.analytics.client.common;

import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds one request under the client's base URI and, for sync clients, executes it. Each fluent
 * call returns the concrete builder type. A response whose status is not the expected one (any
 * 2xx when none is set) fails with a RestException; a transport failure with a ClientException.
 */
public abstract class GenericHttpRequestBuilder<B extends GenericHttpRequestBuilder<B>> {
    private final String method;
    private final ObjectMapper mapper;
    private final CloseableHttpClient client;
    private final URI baseUri;
    private String path;
    private final List<Header> headers = new ArrayList<>();
    private final List<NameValuePair> queryParams = new ArrayList<>();
    private Integer expectedStatus;

    GenericHttpRequestBuilder(String method, ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        this.method = method;
        this.mapper = mapper;
        this.client = client;
        this.baseUri = baseUri;
        this.path = StringUtils.defaultString(baseUri.getPath());
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /**
     * Appends each argument as one or more path segments; surrounding slashes are dropped, so
     * "/a/", "a" and "a/b" all join with single slashes. Null and empty segments add nothing.
     */
    public B appendPath(String... segments) {
        for (String segment : segments) {
            String stripped = StringUtils.strip(segment, "/");
            if (StringUtils.isNotEmpty(stripped)) {
                path = StringUtils.removeEnd(path, "/") + "/" + stripped;
            }
        }
        return self();
    }

    /**
     * Replaces the whole path, base path included.
     */
    public B setPath(String newPath) {
        path = "/" + StringUtils.stripStart(newPath, "/");
        return self();
    }

    /**
     * A null value adds nothing.
     */
    public B addHeader(String name, String value) {
        if (value != null) {
            headers.add(new BasicHeader(name, value));
        }
        return self();
    }

    /**
     * Replaces any header of the same name (case-insensitive).
     */
    public B setHeader(String name, String value) {
        headers.removeIf(header -> header.getName().equalsIgnoreCase(name));
        return addHeader(name, value);
    }

    /**
     * A null value leaves the parameter out.
     */
    public B addQueryParam(String name, String value) {
        if (value != null) {
            queryParams.add(new BasicNameValuePair(name, value));
        }
        return self();
    }

    public B expecting(int status) {
        expectedStatus = status;
        return self();
    }

    Integer getExpectedStatus() {
        return expectedStatus;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * The request body, if any.
     */
    protected HttpEntity getEntity() {
        return null;
    }

    public HttpUriRequest getHttpRequest() throws URISyntaxException {
        URIBuilder uri = new URIBuilder(baseUri).setPath(path);
        for (NameValuePair param : queryParams) {
            uri.addParameter(param.getName(), param.getValue());
        }
        RequestBuilder request = RequestBuilder.create(method).setUri(uri.build()).setEntity(getEntity());
        headers.forEach(request::addHeader);
        return request.build();
    }

    /**
     * Sends the request and returns the open response after the status check; the caller closes
     * it.
     */
    public CloseableHttpResponse executeAndReturnRawResponse() {
        Preconditions.checkState(client != null, "Async client requests are submitted by the client");
        HttpUriRequest request;
        try {
            request = getHttpRequest();
        } catch (URISyntaxException e) {
            throw new RestException(400, "Malformed URI", e);
        }
        CloseableHttpResponse response;
        try {
            response = client.execute(request);
        } catch (IOException e) {
            throw new ClientException(e);
        }
        if (!RestClientUtils.isExpected(response.getStatusLine().getStatusCode(), expectedStatus)) {
            try (CloseableHttpResponse failed = response) {
                RestClientUtils.read(failed, expectedStatus, mapper, mapper.constructType(Void.class));
            } catch (IOException e) {
                throw new ClientException(e);
            }
        }
        return response;
    }

    public <T> T execute(Class<T> type) {
        return execute(mapper.constructType(type));
    }

    public <T> T execute(TypeReference<T> type) {
        return execute(mapper.getTypeFactory().constructType(type));
    }

    private <T> T execute(JavaType type) {
        try (CloseableHttpResponse response = executeAndReturnRawResponse()) {
            return RestClientUtils.read(response, expectedStatus, mapper, type);
        } catch (IOException e) {
            throw new ClientException(e);
        }
    }

    public void executeExpectingNoContent() {
        execute(Void.class);
    }

    public String executeAndReturnRawResponseString() {
        return execute(String.class);
    }
}
