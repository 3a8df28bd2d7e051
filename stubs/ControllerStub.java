/*
 * Stand-in for the controller, the outside server that the analytics agent registers with and pulls its
 * log-source configuration from. It is not that server: one in-memory store on loopback, every answer computed
 * from what it was sent.
 *
 *   POST   /rest/analytics/agent/register                   registers an agent, answers {agentId, enabled}
 *   POST   /rest/analytics/agent/{agentId}/config?prevConfigHash=H
 *                                                           answers the agent's source configuration; its
 *                                                           lscConfigHash is -1 when H is the current hash
 *   GET    /rest/analytics/agent/extractedFields?sourceType=T  the extracted-field patterns of the source type
 *   PUT    /controller/logSources/{id}                      puts a log source configuration (JSON); each put of an
 *                                                           id raises its revisionNumber
 *   DELETE /controller/logSources/{id}                      removes it
 *   PUT    /controller/settings                             {disableAllSources, disableAllLocalSources,
 *                                                           configSyncIntervalMillis, healthErrorThreshold}
 *   PUT    /controller/extractedFields/{sourceType}         ["regex with (?<field>...)", ...]
 *
 * The agent's requests must carry "Authorization: Basic base64(singularity-agent@<customer>:<accessKey>)" with the
 * customer name and access key given at start; anything else gets 401. The /controller endpoints are for a test or
 * a person and take no authorization.
 *
 * Start: java -cp <classpath> stubs.ControllerStub <port> <customerName> <accessKey>
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class ControllerStub implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern CONFIG_PATH = Pattern.compile("/rest/analytics/agent/(-?\\d+)/config");

    private final String authorization;
    private final HttpServer server;
    private final Map<Long, JsonNode> agents = new LinkedHashMap<>();
    private final Map<String, ObjectNode> sources = new LinkedHashMap<>();
    private final Map<String, JsonNode> extractedFields = new LinkedHashMap<>();
    private final ObjectNode settings = JSON.createObjectNode();
    private final List<JsonNode> configurationRequests = new CopyOnWriteArrayList<>();
    private final List<Long> refusedAt = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: ControllerStub <port> <customerName> <accessKey>");
            System.exit(2);
        }
        ControllerStub stub = new ControllerStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Controller stand-in listening on " + stub.getUrl());
    }

    public ControllerStub(int port, String customerName, String accessKey) throws IOException {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(
                ("singularity-agent@" + customerName + ":" + accessKey).getBytes(StandardCharsets.UTF_8));
        settings.put("disableAllSources", false);
        settings.put("disableAllLocalSources", false);
        settings.put("configSyncIntervalMillis", 0L);
        settings.put("healthErrorThreshold", 0.0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /**
     * The registration requests by the agent id they were given.
     */
    public synchronized Map<Long, JsonNode> getAgents() {
        return new LinkedHashMap<>(agents);
    }

    public List<JsonNode> getConfigurationRequests() {
        return configurationRequests;
    }

    /**
     * When each request with a wrong Authorization header came, in milliseconds.
     */
    public List<Long> getRefusedAt() {
        return refusedAt;
    }

    /**
     * Stores the log source configuration under its logSourceId with the next revision number of that id.
     */
    public synchronized void putSource(String json) throws IOException {
        ObjectNode source = (ObjectNode) JSON.readTree(json);
        String id = source.path("logSourceId").asText();
        ObjectNode previous = sources.get(id);
        source.put("revisionNumber", previous == null ? 1 : previous.path("revisionNumber").asLong() + 1);
        sources.put(id, source);
    }

    public synchronized boolean removeSource(String id) {
        return sources.remove(id) != null;
    }

    public synchronized void putSettings(String json) throws IOException {
        settings.setAll((ObjectNode) JSON.readTree(json));
    }

    public synchronized void putExtractedFields(String sourceType, String json) throws IOException {
        extractedFields.put(sourceType, JSON.readTree(json));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/controller/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (path.startsWith("/controller/logSources/") && method.equals("PUT")) {
                    putSource(body);
                } else if (path.startsWith("/controller/logSources/") && method.equals("DELETE")) {
                    respond(exchange, removeSource(name) ? 204 : 404, null);
                    return;
                } else if (path.equals("/controller/settings") && method.equals("PUT")) {
                    putSettings(body);
                } else if (path.startsWith("/controller/extractedFields/") && method.equals("PUT")) {
                    putExtractedFields(name, body);
                } else {
                    respond(exchange, 404, null);
                    return;
                }
                respond(exchange, 204, null);
            } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                refusedAt.add(System.currentTimeMillis());
                respond(exchange, 401, null);
            } else if (path.equals("/rest/analytics/agent/register") && method.equals("POST")) {
                respond(exchange, 200, register(JSON.readTree(body)));
            } else if (CONFIG_PATH.matcher(path).matches() && method.equals("POST")) {
                Matcher matcher = CONFIG_PATH.matcher(path);
                matcher.matches();
                JsonNode configuration = configuration(Long.parseLong(matcher.group(1)), JSON.readTree(body),
                        query(exchange).get("prevConfigHash"));
                respond(exchange, configuration == null ? 404 : 200, configuration);
            } else if (path.equals("/rest/analytics/agent/extractedFields") && method.equals("GET")) {
                respond(exchange, 200, extractedFields(query(exchange).get("sourceType")));
            } else {
                respond(exchange, 404, null);
            }
        } catch (IOException | RuntimeException e) {
            respond(exchange, 400, JSON.createObjectNode().put("message", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonNode register(JsonNode request) {
        long agentId = agents.size() + 1;
        agents.put(agentId, request);
        return JSON.createObjectNode().put("agentId", agentId).put("enabled", true);
    }

    /**
     * The sources and settings of now, or only the settings with lscConfigHash -1 when the agent already has them;
     * null for an agent that never registered.
     */
    private synchronized JsonNode configuration(long agentId, JsonNode request, String prevConfigHash) {
        if (!agents.containsKey(agentId)) {
            return null;
        }
        configurationRequests.add(request);
        ObjectNode configuration = settings.deepCopy();
        ArrayNode dtos = configuration.putArray("logSourceConfigurationDTOs");
        sources.values().forEach(dtos::add);
        long hash = configuration.toString().hashCode() & 0x7fffffffL;
        if (String.valueOf(hash).equals(prevConfigHash)) {
            configuration.remove("logSourceConfigurationDTOs");
            hash = -1;
        }
        configuration.put("lscConfigHash", hash);
        return configuration;
    }

    private synchronized JsonNode extractedFields(String sourceType) {
        ArrayNode patterns = JSON.createArrayNode();
        for (JsonNode regex : extractedFields.getOrDefault(sourceType, JSON.createArrayNode())) {
            patterns.addObject().put("pattern", regex.asText());
        }
        return patterns;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                parameters.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static void respond(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : JSON.writeValueAsBytes(body);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
