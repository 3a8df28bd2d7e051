/*
 * Base of the blocking clients, and a builder that makes them. The builder collects settings and,
 * in build, assembles a pooled Apache HttpClient with timeouts, TLS and an optional proxy. It then
 * makes the concrete client by reflection through its (ObjectMapper, CloseableHttpClient, URI)
 * constructor. That constructor passes the mapper, the HTTP client and the base URI into an
 * HttpRequestFactory, which the base class keeps for building requests.
 */
package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * Blocking HTTP client base. Concrete clients are created by {@link #builder} through their
 * (ObjectMapper, CloseableHttpClient, URI) constructor.
 */
public abstract class AbstractAnalyticsClient extends BaseAnalyticsClient {

    /**
     * The mapper goes both to the base class and to the request factory, so reading responses and
     * building requests use the same instance.
     */
    protected AbstractAnalyticsClient(ObjectMapper mapper, CloseableHttpClient httpClient, URI baseUri) {
        super(mapper, new HttpRequestFactory(mapper, httpClient, baseUri));
    }

    /**
     * Only the scheme, host and port are required; every other setting has a default in Builder.
     */
    public static <T> Builder<T> builder(Class<T> clientType, String scheme, String host, int port) {
        return new Builder<>(clientType, scheme, host, port);
    }

    /**
     * Settings of a pooled client; the defaults are those of the async builder.
     */
    public static class Builder<T> {
        private final Class<T> clientType;
        private final String scheme;
        private final String host;
        private final int port;
        /**
         * The default "/" puts requests at the host root unless a base path is set.
         */
        private String basePath = "/";
        private ObjectMapper mapper;
        private String cookieSpec;
        private String httpProxyHost;
        private Integer httpProxyPort;
        private String httpProxyUsername;
        private String httpProxyPassword;
        private String trustStoreFile;
        private String trustStorePasswordBase64;
        /**
         * 30 seconds is 30000 ms, the longest wait for data on an open connection.
         */
        private int socketTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(30);
        /**
         * 5 seconds is 5000 ms, the longest wait to establish a connection.
         */
        private int connectionTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(5);
        /**
         * At most 20 pooled connections go to one host, within the overall cap of 200.
         */
        private int maxConnectionsPerRoute = 20;
        private int maxTotalConnections = 200;

        protected Builder(Class<T> clientType, String scheme, String host, int port) {
            this.clientType = clientType;
            this.scheme = scheme;
            this.host = host;
            this.port = port;
        }

        public Builder<T> basePath(String basePath) {
            this.basePath = basePath;
            return this;
        }

        public Builder<T> mapper(ObjectMapper mapper) {
            this.mapper = mapper;
            return this;
        }

        public Builder<T> cookieSpec(String cookieSpec) {
            this.cookieSpec = cookieSpec;
            return this;
        }

        public Builder<T> proxyConfig(String httpProxyHost, Integer httpProxyPort, String httpProxyUsername,
                                      String httpProxyPassword) {
            this.httpProxyHost = httpProxyHost;
            this.httpProxyPort = httpProxyPort;
            this.httpProxyUsername = httpProxyUsername;
            this.httpProxyPassword = httpProxyPassword;
            return this;
        }

        public Builder<T> trustStoreConfig(String trustStoreFile, String trustStorePasswordBase64) {
            this.trustStoreFile = trustStoreFile;
            this.trustStorePasswordBase64 = trustStorePasswordBase64;
            return this;
        }

        public Builder<T> socketTimeoutMillis(int socketTimeoutMillis) {
            this.socketTimeoutMillis = socketTimeoutMillis;
            return this;
        }

        public Builder<T> connectionTimeoutMillis(int connectionTimeoutMillis) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
            return this;
        }

        public Builder<T> maxConnectionsPerRoute(int maxConnectionsPerRoute) {
            this.maxConnectionsPerRoute = maxConnectionsPerRoute;
            return this;
        }

        public Builder<T> maxTotalConnections(int maxTotalConnections) {
            this.maxTotalConnections = maxTotalConnections;
            return this;
        }

        public T build() {
            try {
                // Without a mapper, a plain ObjectMapper with default settings is used.
                ObjectMapper clientMapper = mapper == null ? new ObjectMapper() : mapper;
                // The SSL context comes from the async builder's helper, so sync and async clients
                // trust the same store, or the default when none is given.
                HttpClientBuilder builder = HttpClients.custom()
                        .setSSLContext(AbstractAsyncAnalyticsHttpClient.Builder
                                .buildSslContextFromTrustStoreOrDefault(trustStoreFile, trustStorePasswordBase64))
                        .setMaxConnPerRoute(maxConnectionsPerRoute)
                        .setMaxConnTotal(maxTotalConnections)
                        .setDefaultRequestConfig(RequestConfig.custom()
                                .setSocketTimeout(socketTimeoutMillis)
                                .setConnectTimeout(connectionTimeoutMillis)
                                .setCookieSpec(cookieSpec)
                                .build());
                // As in the async builder: a proxy needs host and port, its credentials both parts.
                if (!Strings.isNullOrEmpty(httpProxyHost) && httpProxyPort != null) {
                    // A host without a port, or a port without a host, leaves the client with no
                    // proxy.
                    builder.setProxy(new HttpHost(httpProxyHost, httpProxyPort));
                    // A username without a password, or the reverse, gives a proxy with no
                    // credentials.
                    if (!Strings.isNullOrEmpty(httpProxyUsername) && !Strings.isNullOrEmpty(httpProxyPassword)) {
                        CredentialsProvider credentials = new BasicCredentialsProvider();
                        // The AuthScope limits these credentials to the proxy's host and port, so
                        // they are not offered to other hosts.
                        credentials.setCredentials(new AuthScope(httpProxyHost, httpProxyPort),
                                new UsernamePasswordCredentials(httpProxyUsername, httpProxyPassword));
                        builder.setDefaultCredentialsProvider(credentials);
                    }
                }
                URI baseUri = new URIBuilder().setScheme(scheme).setHost(host).setPort(port).setPath(basePath).build();
                // The concrete client type must declare this exact constructor, or build fails
                // with NoSuchMethodException wrapped by the catch below.
                Constructor<T> constructor =
                        clientType.getDeclaredConstructor(ObjectMapper.class, CloseableHttpClient.class, URI.class);
                // setAccessible lets build call constructors that are not public, such as
                // DropwizardClient's protected one.
                constructor.setAccessible(true);
                return constructor.newInstance(clientMapper, builder.build(), baseUri);
            } catch (Exception e) {
                // Unchecked exceptions are rethrown as they are; checked ones, such as reflection
                // failures, are wrapped in a RuntimeException.
                throw Throwables.propagate(e);
            }
        }
    }
}
