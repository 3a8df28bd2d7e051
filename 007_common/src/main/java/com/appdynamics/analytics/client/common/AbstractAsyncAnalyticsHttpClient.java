/*
 * Wraps an Apache async HTTP client so subclasses can send requests described by a
 * GenericHttpRequestBuilder and get Futures back, with the ObjectMapper and request factory held
 * by the base class. The nested Builder collects connection limits, timeouts, TLS trust settings,
 * proxy settings and optional metrics. getOrCreateAsyncClient turns them into an I/O reactor, a
 * pooling connection manager and a client, and build() fills in a default mapper before handing
 * off to the subclass's buildInternal. Each submit method turns the request builder into a request
 * and target host through formRequestParams, executes it with a response consumer, and wraps the
 * future together with the request. When execution throws and a builder-made client has stopped,
 * ensureClientRunning swaps in a freshly built one.
 */
package com.appdynamics.analytics.client.common;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.client.common.util.MetricsConfig;
import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.io.BaseEncoding;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.concurrent.BasicFuture;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.config.Registry;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.conn.ssl.SSLIOSessionStrategy;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAsyncAnalyticsHttpClient extends BaseAnalyticsClient implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(AbstractAsyncAnalyticsHttpClient.class);
    /**
     * Volatile because ensureClientRunning replaces it while other threads read it in the submit
     * methods without taking clientLock.
     */
    private volatile CloseableHttpAsyncClient client;
    /**
     * Null when the client was supplied ready-made; ensureClientRunning then never rebuilds it.
     */
    private final AbstractAsyncAnalyticsHttpClient.Builder clientBuilder;
    /**
     * Guards only the rebuild in ensureClientRunning, which uses tryLock and never waits.
     */
    private final Lock clientLock = new ReentrantLock();

    protected AbstractAsyncAnalyticsHttpClient(AbstractAsyncAnalyticsHttpClient.Builder<?> clientBuilder, ObjectMapper mapper, URI baseUri) {
        super(mapper,new HttpRequestFactory(mapper, null, baseUri) );
        Preconditions.checkNotNull(clientBuilder);
        this.clientBuilder = clientBuilder;
        // The client is started before any submit can run; the submit methods assume a started
        // client.
        client = this.clientBuilder.getOrCreateAsyncClient();
        client.start();

    }

    /**
     * The builder already holds the metrics config (it is the one that buildInternal hands on), and
     * its connection manager reports there.
     */
    protected AbstractAsyncAnalyticsHttpClient(AbstractAsyncAnalyticsHttpClient.Builder<?> clientBuilder, ObjectMapper mapper, URI baseUri,
                                               MetricsConfig metricsConfig) {
        this(clientBuilder, mapper, baseUri);
    }

    /**
     * A client made elsewhere: it is started here, and not rebuilt once it stops.
     */
    protected AbstractAsyncAnalyticsHttpClient(ObjectMapper mapper, CloseableHttpAsyncClient client, URI baseUri) {
        super(mapper, new HttpRequestFactory(mapper, null, baseUri));
        this.clientBuilder = null;
        this.client = Preconditions.checkNotNull(client);
        client.start();
    }

    @Override
    public void close() throws IOException {
        // clientBuilder is not cleared here, so if a later submit throws and the client reports it
        // is not running, ensureClientRunning can still build a replacement.
        client.close();
    }

    /**
     * T is whatever buildInternal returns. getOrCreateAsyncClient writes the reactor and SSL
     * context it creates back into these fields, so a builder keeps that state between calls.
     */
    public abstract static class Builder<T> {
        private static final Logger log = LoggerFactory.getLogger(Builder.class);
        protected final String hostName;
        protected final int port;
        protected final String scheme;
        protected ObjectMapper mapper;
        protected CloseableHttpAsyncClient client;
        /**
         * Defaults: 200 pooled connections in total, 20 per route, a 30000 ms socket timeout and a
         * 5000 ms connect timeout.
         */
        protected int maxTotalConnections = 200;
        protected int maxConnectionsPerRoute = 20;
        protected int socketTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(30);
        protected int connectionTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(5);
        protected ConnectingIOReactor ioReactor;
        /**
         * When left null, setSslContext fills it on the first client build, and later builds reuse
         * it.
         */
        protected SSLContext sslContext = null;
        protected SSLIOSessionStrategy sslioSessionStrategy;
        protected Registry<SchemeIOSessionStrategy> schemaIOSessionRegistry;
        /**
         * The password is kept base64-encoded and is decoded to US-ASCII chars only while the
         * trust store loads.
         */
        protected String trustStorePasswordBase64 = null;
        protected String trustStoreFile = null;
        /**
         * The proxy is used only when the host is non-empty and the port is non-null; credentials
         * additionally need a non-empty username and password.
         */
        protected String httpProxyHost = null;
        protected Integer httpProxyPort =  null;
        protected String httpProxyUsername = null;
        protected String httpProxyPassword = null;
        /**
         * With a metric registry, the connection pool reports its gauges there.
         */
        protected MetricsConfig metricsConfig;

        public Builder(String scheme, String hostName, int port) {
            this.scheme = scheme;
            this.hostName = hostName;
            this.port = port;

        }

        /**
         * A non-null config with a registry makes getOrCreateAsyncClient build an instrumented
         * connection manager.
         */
        public Builder(String scheme, String hostName, int port, MetricsConfig metricsConfig) {
            this(scheme, hostName, port);
            this.metricsConfig = metricsConfig;
        }

        public Builder(String hostName, int port) {
            // With no scheme given, "http" is used.
            this("http", hostName, port);
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> maxTotalConnections(int maxTotalConnections) {
            this.maxTotalConnections = maxTotalConnections;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> maxConnectionsPerRoute(int maxConnectionsPerRoute) {
            this.maxConnectionsPerRoute = maxConnectionsPerRoute;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> socketTimeoutMillis(int socketTimeoutMillis) {
            this.socketTimeoutMillis = socketTimeoutMillis;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> connectionTimeoutMillis(int connectionTimeoutMillis) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> sslContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> trustStoreConfig(String trustStoreFile, String trustStorePasswordBase64) {
            this.trustStorePasswordBase64 = trustStorePasswordBase64;
            this.trustStoreFile = trustStoreFile;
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

        public AbstractAsyncAnalyticsHttpClient.Builder<T> socketFactoryRegistry(Registry<SchemeIOSessionStrategy> socketFactoryRegistry) {
            this.schemaIOSessionRegistry = socketFactoryRegistry;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> mapper(ObjectMapper mapper) {
            this.mapper = mapper;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> ioReactor(ConnectingIOReactor ioReactor) {
            this.ioReactor = ioReactor;
            return this;
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> client(CloseableHttpClient client) {
            // A blocking client is always rejected with UnsupportedOperationException; only the
            // async overload below stores a client.
            throw new UnsupportedOperationException("Supports CloseableHttpAsyncClient only");
        }

        public AbstractAsyncAnalyticsHttpClient.Builder<T> client(CloseableHttpAsyncClient asyncClient) {
            this.client = asyncClient;
            return this;
        }

        public T build() {
            // buildInternal can rely on mapper being non-null.
            if (mapper == null) {
                mapper = new ObjectMapper();
            }
            return buildInternal();
        }

        /**
         * A preset client is returned as is, and none of the builder's settings are applied to it.
         * Neither path starts the client; the caller does.
         */
        protected CloseableHttpAsyncClient getOrCreateAsyncClient() {
            if (client != null) {
                return client;
            }

            // The reactor is stored in the field, so later calls reuse it unless it is reset to
            // null, as ensureClientRunning does.
            if (ioReactor == null) {
                try {
                    IOReactorConfig ioReactorConfig = IOReactorConfig.custom()
                            .setConnectTimeout(connectionTimeoutMillis)
                            .setSoTimeout(socketTimeoutMillis)
                            .build();
                    ioReactor = new DefaultConnectingIOReactor(ioReactorConfig);
                } catch (IOReactorException e) {
                    // IOReactorException is checked, so it is wrapped to keep this method free of
                    // throws clauses.
                    throw new RuntimeException(e);
                }
            }
            HttpAsyncClientBuilder builder = HttpAsyncClients.custom();
            addProxyConfig(builder);
            // This must run before setSSLContext below, which reads the sslContext field it fills
            // in.
            setSslContext();

            PoolingNHttpClientConnectionManager connectionManager;
            // Both the config and its registry must be non-null to get the instrumented manager;
            // otherwise a plain pooling manager is used.
            if (metricsConfig != null && metricsConfig.getMetricRegistry() != null) {
                Optional<MetricRegistry> registry = Optional.of(metricsConfig.getMetricRegistry());
                // A caller-supplied scheme registry takes precedence; without one, the manager's
                // own default registry applies.
                connectionManager = schemaIOSessionRegistry != null ?
                        new InstrumentedNClientConnManager(ioReactor, schemaIOSessionRegistry, registry,
                                metricsConfig.getMetricsName(), metricsConfig.getMetricsPrefix()) :
                        new InstrumentedNClientConnManager(ioReactor, registry,
                                metricsConfig.getMetricsName(), metricsConfig.getMetricsPrefix());
            } else {
                connectionManager = schemaIOSessionRegistry != null ?
                        new PoolingNHttpClientConnectionManager(ioReactor, schemaIOSessionRegistry) :
                        new PoolingNHttpClientConnectionManager(ioReactor);
            }
            // The limits apply to whichever manager was chosen, e.g. at most 200 connections
            // overall and 20 to any one host with the defaults.
            connectionManager.setMaxTotal(maxTotalConnections);
            connectionManager.setDefaultMaxPerRoute(maxConnectionsPerRoute);
            // The default request config repeats the timeouts the reactor was built with.
            return builder.setConnectionManager(connectionManager).setSSLContext(sslContext).
                    setDefaultRequestConfig(getRequestConfig())
                    .build();
        }

        private void addProxyConfig(HttpAsyncClientBuilder builder) {
            // If either the host or the port is missing, the proxy settings are skipped without
            // any error.
            if ( !Strings.isNullOrEmpty(httpProxyHost) && httpProxyPort != null) {
                HttpHost proxy = new HttpHost(httpProxyHost, httpProxyPort);
                builder.setProxy(proxy);
                if ( !Strings.isNullOrEmpty(httpProxyUsername) && !Strings.isNullOrEmpty(httpProxyPassword)) {
                    CredentialsProvider credsProvider = new BasicCredentialsProvider();
                    Credentials credentials = new UsernamePasswordCredentials(httpProxyUsername, httpProxyPassword);
                    // Credentials are scoped to the proxy's host and port only.
                    credsProvider.setCredentials(
                            new AuthScope(httpProxyHost, httpProxyPort),
                            credentials);
                    builder.setDefaultCredentialsProvider(credsProvider);
                }
            }
        }

        private void addGzipEncoding(HttpAsyncClientBuilder builder) {
            builder.addInterceptorFirst(new HttpRequestInterceptor() {
                @Override
                public void process(
                        final HttpRequest request,
                        final HttpContext context) throws HttpException, IOException {
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }

            });
        }

        /**
         * Builds per-request timeouts from the same fields used for the I/O reactor.
         */
        protected RequestConfig getRequestConfig() {
            return RequestConfig.custom()
                    .setSocketTimeout(socketTimeoutMillis)
                    .setConnectTimeout(connectionTimeoutMillis)
                    .build();
        }

        /**
         * A context supplied through sslContext() is left untouched; otherwise checked exceptions
         * from loading are rethrown unchecked.
         */
        private void setSslContext() {
            if (sslContext == null) {
                try {
                    this.sslContext = buildSslContextFromTrustStoreOrDefault(trustStoreFile, trustStorePasswordBase64);
                } catch (Exception e) {
                    throw Throwables.propagate(e);
                }
            }
        }

        /**
         * Null or empty input gives a null password. Otherwise the base64 text is decoded to
         * bytes, which are read as US-ASCII characters; invalid base64 makes BaseEncoding throw
         * IllegalArgumentException.
         */
        private static char[] base64ToClearAscii(String optBase64String) {
            if (optBase64String != null && optBase64String.length() != 0) {
                byte[] clearTxtPassword = BaseEncoding.base64().decode(optBase64String);
                return (new String(clearTxtPassword, StandardCharsets.US_ASCII)).toCharArray();
            } else {
                return null;
            }
        }

        /**
         * Overwrites each char with zero so the decoded password does not stay in the array; a
         * null array is ignored.
         */
        private static void clearArray(char[] chars) {
            if (chars != null) {
                for (int i = 0; i < chars.length; ++i) {
                    chars[i] = 0;
                }
            }

        }

        static SSLContext buildSslContextFromTrustStoreOrDefault(String trustStoreFile, String trustStorePasswordBase64) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, KeyManagementException {
            // The file and the password are both required; if either is missing, the file is
            // ignored and the default SSL context is returned.
            if (!Strings.isNullOrEmpty(trustStoreFile) && !Strings.isNullOrEmpty(trustStorePasswordBase64)) {
                KeyStore jks = KeyStore.getInstance("JKS");
                char[] password = null;
                // Always true here because of the check above.
                if (trustStorePasswordBase64 != null) {
                    password = base64ToClearAscii(trustStorePasswordBase64);
                }

                try (InputStream trustStoreStream = new FileInputStream(trustStoreFile)) {
                    jks.load(trustStoreStream, password);
                    clearArray(password);
                }
                log.info("Trust store [{}] is in use for HTTPS", trustStoreFile);
                // With a null trust strategy, server certificates are trusted only if they chain
                // to entries in the loaded JKS store.
                return SSLContexts
                        .custom()
                        .loadTrustMaterial(jks, null)
                        .build();
            } else {
                return SSLContexts.createDefault();
            }
        }

        protected URI buildBaseUri(String path) {
            try {
                URIBuilder builder = new URIBuilder();
                builder.setScheme(scheme).setHost(hostName).setPath(path);
                if (port != 80 && port != 443) {
                    builder.setPort(port);
                }
                return builder.build();
            } catch (URISyntaxException e) {
                throw Throwables.propagate(e);
            }

        }


        protected abstract T buildInternal();

        public String getHostName() {
            return hostName;
        }

        public int getPort() {
            return port;
        }

        public String getScheme() {
            return scheme;
        }

    }

    /**
     * For entity-enclosing requests, gzip must be disabled, or IllegalArgumentException is thrown
     * before anything is sent. A ClientProtocolException yields an already-failed future with
     * callback attached. Any other exception triggers ensureClientRunning and is then rethrown.
     * The response consumer converts the body to classType.
     */
    protected <T> Future<T> submitAsync(GenericHttpRequestBuilder httpEntityBuilder, FutureCallback<T> callback,
                                        Class<T> classType) {
        if (httpEntityBuilder instanceof HttpEntityEnclosingRequestBuilder) {
            Preconditions.checkArgument(((HttpEntityEnclosingRequestBuilder) httpEntityBuilder).isGzipDisabled(),
                    "The async client does not support gzip enabled requests");
        }
        try {
            Preconditions.checkNotNull(httpEntityBuilder, "Request Builder Empty");
            Pair<HttpUriRequest, HttpHost> requestParams = formRequestParams(httpEntityBuilder);
            HttpUriRequest uriRequest = requestParams.getLeft();
            HttpHost target = requestParams.getRight();
            Future<T> future = client.execute(HttpAsyncMethods.create(target, uriRequest),
                    new AsyncHttpResponseConsumer<>(httpEntityBuilder, classType), callback);
            return new RequestCancellableFuture<>(future, uriRequest);
        } catch (ClientProtocolException ex) {
            BasicFuture<T> future = new BasicFuture<>(callback);
            future.failed(ex);
            return future;
        } catch (Exception e) {
            // The rebuild happens before the rethrow, so this caller still sees the exception, but
            // the next submit uses the new client.
            ensureClientRunning(e);
            throw e;
        }
    }

    /**
     * Does nothing when there is no builder or the client still runs. Threads that lose tryLock
     * return at once. The second isRunning check inside the lock stops a thread from rebuilding a
     * client that another thread has just replaced.
     */
    private void ensureClientRunning(Exception e) {
        if (clientBuilder != null && !client.isRunning()) {
            // Only one thread rebuilds the stopped client; others skip instead of waiting
            boolean lockEnabled = clientLock.tryLock();
            if (lockEnabled) {
                try {
                    if (!client.isRunning()) {
                        // Clearing ioReactor and client in the builder forces a fresh reactor and
                        // client, instead of the stopped client being returned again; the cached
                        // SSL context is kept. The cast picks the async overload of client, since
                        // a bare null would be ambiguous.
                        CloseableHttpAsyncClient newClient = clientBuilder
                                .ioReactor(null)
                                .client((CloseableHttpAsyncClient) null)
                                .getOrCreateAsyncClient();
                        // The new client is started before the old one is closed and before it is
                        // published, so submitters never pick up an unstarted client.
                        newClient.start();
                        try {
                            client.close();
                        } catch (IOException e1) {
                            log.warn("Failed to close CloseableHttpAsyncClient", e1);
                        }
                        // Volatile write; later reads in other threads see the new client.
                        client = newClient;
                        log.info("Created new instance of CloseableHttpAsyncClient in" + getClass().getName() + " due to " + e.getMessage(), e);
                    }
                } finally {
                    clientLock.unlock();
                }
            }
        }
    }

    /**
     * The handler receives the string results through the consumer and the adapter. The returned
     * future resolves to a Boolean rather than to the data.
     */
    protected Future<Boolean> submitAsyncString(GenericHttpRequestBuilder httpEntityBuilder,
                                                final AsyncObjectResponseHandler<String> objectResponseHandler,
                                                int expectedHttpStatusCode) {
        return submitAsyncObjectStreamWithConsumer(httpEntityBuilder,
                new AsyncStringResponseConsumer(expectedHttpStatusCode, objectResponseHandler),
                new FutureCallbackHandlerAdapter<>(objectResponseHandler));
    }

    /**
     * Same as submitAsyncString, except the consumer maps the response to classType.
     */
    protected <T> Future<Boolean> submitAsyncObjectStream(GenericHttpRequestBuilder httpEntityBuilder,
                                                          final AsyncObjectResponseHandler<T> objectResponseHandler,
                                                          int expectedHttpStatusCode, Class<T> classType) {
        return submitAsyncObjectStreamWithConsumer(httpEntityBuilder,
                new AsyncObjectResponseConsumer<>(expectedHttpStatusCode, classType, objectResponseHandler),
                new FutureCallbackHandlerAdapter<>(objectResponseHandler));
    }

    /**
     * Shared by the string and object streaming paths. As in submitAsync, a
     * ClientProtocolException here yields a failed future with futureCallback attached, so
     * futureCallback is notified of it.
     */
    private <T> Future<Boolean> submitAsyncObjectStreamWithConsumer(GenericHttpRequestBuilder httpEntityBuilder,
                                                                    AsyncObjectResponseConsumer<T>
                                                                            objectResponseConsumer,
                                                                    FutureCallbackHandlerAdapter<T> futureCallback) {
        try {
            Preconditions.checkNotNull(httpEntityBuilder, "Request Builder Empty");
            Pair<HttpUriRequest, HttpHost> requestParams = formRequestParams(httpEntityBuilder);
            HttpUriRequest uriRequest = requestParams.getLeft();
            HttpHost target = requestParams.getRight();
            Future<Boolean> future = client.execute(HttpAsyncMethods.create(target, uriRequest),
                    objectResponseConsumer, futureCallback);
            return new RequestCancellableFuture<>(future, uriRequest);

        } catch (ClientProtocolException ex) {
            BasicFuture<Boolean> future = new BasicFuture<>(futureCallback);
            future.failed(ex);
            return future;
        } catch (Exception e) {
            ensureClientRunning(e);
            throw e;
        }
    }

    /**
     * chunkCallback receives each parsed JsonNode as it arrives, while callback receives the final
     * Boolean outcome. Exceptions are handled as in submitAsync.
     */
    protected Future<Boolean> submitAsyncChunk(GenericHttpRequestBuilder httpEntityBuilder,
                                               FutureCallback<JsonNode> chunkCallback,
                                               FutureCallback<Boolean> callback, int expectedHttpStatusCode) {
        try {
            Preconditions.checkNotNull(httpEntityBuilder, "Request Builder Empty");
            Pair<HttpUriRequest, HttpHost> requestParams = formRequestParams(httpEntityBuilder);
            HttpUriRequest uriRequest = requestParams.getLeft();
            HttpHost target = requestParams.getRight();
            Future<Boolean> future = client.execute(HttpAsyncMethods.create(target, uriRequest),
                    new ChunkCallbackResponseConsumer(chunkCallback, expectedHttpStatusCode), callback);
            return new RequestCancellableFuture<>(future, uriRequest);

        } catch (ClientProtocolException ex) {
            BasicFuture<Boolean> future = new BasicFuture<>(callback);
            future.failed(ex);
            return future;
        } catch (Exception e) {
            ensureClientRunning(e);
            throw e;
        }
    }

    @SuppressWarnings("deprecation")
    private Pair<HttpUriRequest, HttpHost> formRequestParams(GenericHttpRequestBuilder httpEntityBuilder) throws ClientProtocolException {
        HttpUriRequest uriRequest;
        try {
            uriRequest = httpEntityBuilder.getHttpRequest();
        } catch (URISyntaxException e) {
            throw new RestException(400, "Malformed URI", e);
        }
        Preconditions.checkNotNull(uriRequest, "HTTP request empty");
        HttpHost target = null;
        URI requestURI = uriRequest.getURI();
        if (requestURI.isAbsolute()) {
            target = URIUtils.extractHost(requestURI);
            if (target == null) {
                throw new ClientProtocolException("URI does not specify a valid host name: " + requestURI);
            }
        }

        return Pair.of(uriRequest, target);
    }


}
