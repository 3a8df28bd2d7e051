/*
 * Stand-in for the events service, the outside server that the 018_rest clients talk to (event types
 * and events, ADQL queries, event schemas, and the admin, account, API key, business-outcome, entity
 * search, feature, meter, query-management and SLM endpoints beside them). It is not that service:
 * one in-memory store on loopback, every answer computed from what it was sent. ADQL is parsed with
 * the project's own parser; errors are the project's RestError bodies (its exception mappers are
 * registered). Authorization is "Basic base64(account:key)" or "Bearer key" with the access key given
 * at start; another key gives 401. ADQL is evaluated in EventsServiceAdql. A person (or a test) puts a
 * feature value without authorization: PUT /events-service/features/{account}/{feature} with its JSON.
 *
 * Start: java -cp <classpath> stubs.EventsServiceStub <port> <accessKey> [jobScanner]
 * With "jobScanner" it stands in for the async-job scanner instead, whose markDeadJobs answers 204
 * where the events service's admin answers 200.
 */
package stubs;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.addl.EventSchema;
import com.appdynamics.analytics.framework.addl.EventSchemaBuilder;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.shared.rest.dto.DeleteEventsRequest;
import com.appdynamics.analytics.shared.rest.dto.MoveEventsRequest;
import com.appdynamics.analytics.shared.rest.dto.asyncjob.AsyncJobResponse;
import com.appdynamics.analytics.shared.rest.dto.feature.FeatureDto;
import com.appdynamics.analytics.shared.rest.dto.validation.ConfigurationException;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.auth.AccountNotAuthorizedException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers.ExceptionMapperProvider;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers.RestError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.PATCH;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.message.GZipEncoder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.servlet.ServletContainer;
import org.joda.time.DateTime;
import org.slf4j.LoggerFactory;

@Path("")
public class EventsServiceStub implements AutoCloseable {
    static final ObjectMapper JSON = Reader.DEFAULT_JSON_MAPPER;
    static final String AUTHORIZATION = "Authorization";

    private final Server server;
    private final String accessKey;
    private final EventsServiceAdminStub admin;
    /** account/eventType -> mapping, and account/eventType -> events */
    final Map<String, JsonNode> eventTypes = new ConcurrentHashMap<>();
    final Map<String, List<ObjectNode>> events = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonNode>> hiddenFields = new ConcurrentHashMap<>();
    /** The id of each stored event that a search has found (its "_id" in the hits), as moveEvents and deleteEvents take it */
    private final Map<JsonNode, String> ids = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<String, AsyncJobResponse> jobs = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        // started by hand, logback has no configuration and would print DEBUG
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        EventsServiceStub stub = new EventsServiceStub(Integer.parseInt(args[0]), args[1],
                args.length > 2 && "jobScanner".equals(args[2]));
        stub.server.join();
    }

    public EventsServiceStub(int port, String accessKey) throws Exception {
        this(port, accessKey, false);
    }

    /** Starts on the loopback port (0 picks a free one); the routes beside these come from the other stub classes. */
    public EventsServiceStub(int port, String accessKey, boolean jobScanner) throws Exception {
        this.accessKey = accessKey;
        this.admin = new EventsServiceAdminStub(this, jobScanner ? 204 : 200);
        ResourceConfig config = new ResourceConfig()
                .register(this)
                .register(admin)
                .register(new EventsServiceAppsStub(this, admin))
                .register(new JacksonJsonProvider(JSON))
                .register(GZipEncoder.class)
                .property(ServerProperties.WADL_FEATURE_DISABLE, true)
                .property(ServerProperties.BV_FEATURE_DISABLE, true);
        ExceptionMapperProvider.provideDefaultExceptionMappers().forEach(config::register);
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
        server.setHandler(context);
        server.start();
    }

    /** Sets the value of a feature for an account, as an operator of the service would. */
    public void setFeature(String account, FeatureDto feature) {
        admin.setFeature(account, feature);
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    // ---- authorization, errors and replies shared by the routes

    /** The account of a "Basic" header; null for the system key's "Bearer" header. */
    String account(String authorization) {
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                    StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length == 2 && credentials[1].equals(accessKey)) {
                return credentials[0];
            }
        } else if (("Bearer " + accessKey).equals(authorization)) {
            return null;
        }
        throw new AccountNotAuthorizedException();
    }

    void system(String authorization) {
        if (account(authorization) != null) {
            throw new AccountNotAuthorizedException();
        }
    }

    /** An error whose body is the project's RestError with the status and sub-status given. */
    static WebApplicationException error(Response.Status status, ErrorSubStatus subStatus, String message) {
        return new WebApplicationException(message, RestError.createErrorResponse(status, subStatus, message, null));
    }

    static Response json(int status, Object entity) {
        return Response.status(status).entity(entity).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    static Response text(Object entity) {
        return Response.ok(String.valueOf(entity), MediaType.TEXT_PLAIN_TYPE).build();
    }

    static JsonNode read(String body) {
        try {
            return JSON.readTree(body);
        } catch (Exception e) {
            throw error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.UNPARSEABLE_REQUEST, e.getMessage());
        }
    }

    /** Reads and checks a DTO as the project's Reader does; its errors are a 400. */
    static <T> T readValid(String body, Class<T> type) {
        try {
            T value = JSON.treeToValue(read(body), type);
            Reader.validate(value);
            return value;
        } catch (ConfigurationException e) {
            throw error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.INVALID_CONSTRAINT_VIOLATIONS, e.getMessage());
        } catch (WebApplicationException e) {
            throw e;
        } catch (Exception e) {
            throw error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.UNPARSEABLE_REQUEST, e.getMessage());
        }
    }

    static Predicate<JsonNode> matching(JsonNode fieldValues) {
        return event -> {
            for (Iterator<Map.Entry<String, JsonNode>> it = fieldValues.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                if (!field.getValue().equals(event.get(field.getKey()))) {
                    return false;
                }
            }
            return true;
        };
    }

    @GET
    @Path("_ping")
    public Response ping() {
        return text("pong");
    }

    // ---- event types and events: /v3/events

    private JsonNode eventType(String key, String eventType) {
        JsonNode mapping = eventTypes.get(key);
        if (mapping == null) {
            throw error(Response.Status.NOT_FOUND, StandardErrorSubStatusCodes.MISSING_EVENT_TYPE,
                    "Event type [" + eventType + "] not found");
        }
        return mapping;
    }

    /** The store key (account/eventType) of the caller's event type; one that does not exist is a 404. */
    private String eventTypeKey(String auth, String eventType) {
        String key = account(auth) + "/" + eventType;
        eventType(key, eventType);
        return key;
    }

    @GET
    @Path("v3/events/ping")
    public Response eventsPing(@HeaderParam(AUTHORIZATION) String auth) {
        account(auth);
        return Response.ok().build();
    }

    /**
     * The mapping ({"eventType": name, "schema": {...}}) that the project's EventSchemaBuilder builds from a schema
     * and the changes given; a name, field or change its validators refuse is a 400.
     */
    private static JsonNode mapping(String eventType, JsonNode schema, Consumer<EventSchemaBuilder> changes) {
        EventSchema built;
        try {
            EventSchemaBuilder builder = EventSchemaBuilder.fromEventSchema(eventType, schema);
            changes.accept(builder);
            built = builder.buildIfEmpty();
        } catch (RuntimeException e) {
            throw error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.INVALID_EVENT_TYPE, e.getMessage());
        }
        return read(built.serializeToString());
    }

    /** Registers an event type (or schema: the two are one) with no events yet. */
    private void create(String auth, String eventType, String schema) {
        String key = account(auth) + "/" + eventType;
        if (eventTypes.putIfAbsent(key, mapping(eventType, read(schema), builder -> { })) != null) {
            throw error(Response.Status.CONFLICT, StandardErrorSubStatusCodes.CONFLICT_EVENT_TYPE,
                    "Event type [" + eventType + "] exists");
        }
        events.put(key, new CopyOnWriteArrayList<>());
    }

    private void delete(String key) {
        eventTypes.remove(key);
        events.remove(key);
        hiddenFields.remove(key);
    }

    @POST
    @Path("v3/events/{eventType}")
    public Response registerEventType(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                      String mapping) {
        create(auth, eventType, mapping);
        return Response.ok().build();
    }

    @PUT
    @Path("v3/events/{eventType}")
    public Response updateEventType(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                    String mapping) {
        String key = eventTypeKey(auth, eventType);
        eventTypes.put(key, mapping(eventType, read(mapping), builder -> { }));
        return Response.ok().build();
    }

    /** The mapping as registered: its schema (the schema routes answer it with the name too). */
    @GET
    @Path("v3/events/{eventType}")
    public Response getEventType(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType) {
        ObjectNode mapping = (ObjectNode) eventType(account(auth) + "/" + eventType, eventType).deepCopy();
        return json(200, mapping.without("eventType"));
    }

    @DELETE
    @Path("v3/events/{eventType}")
    public Response deleteEventType(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType) {
        delete(eventTypeKey(auth, eventType));
        return Response.noContent().build();
    }

    @POST
    @Path("v3/events/{eventType}/event")
    public Response publishEvents(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                  String body) {
        String key = eventTypeKey(auth, eventType);
        JsonNode published = read(body);
        for (JsonNode event : published.isArray() ? published : JSON.createArrayNode().add(published)) {
            events.get(key).add((ObjectNode) event);
        }
        return Response.accepted().build();
    }

    /** An event whose value at _idPath matches a stored one is merged into it; the others are added. */
    @PATCH
    @Path("v3/events/{eventType}/event")
    public Response upsertEvents(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                 @QueryParam("_idPath") String idPath, String body) {
        String key = eventTypeKey(auth, eventType);
        JsonNode upserts = read(body);
        for (JsonNode event : upserts.isArray() ? upserts : JSON.createArrayNode().add(upserts)) {
            ObjectNode stored = events.get(key).stream()
                    .filter(e -> event.get(idPath) != null && event.get(idPath).equals(e.get(idPath)))
                    .findFirst().orElse(null);
            if (stored == null) {
                events.get(key).add((ObjectNode) event);
            } else {
                stored.setAll((ObjectNode) event);
            }
        }
        return Response.accepted().build();
    }

    /** The stored events that have all the field values of the search, each hit with its id as "_id". */
    private ObjectNode search(String key, JsonNode fieldValues) {
        List<ObjectNode> hits = events.get(key).stream().filter(matching(fieldValues))
                .map(event -> event.deepCopy().put("_id", ids.computeIfAbsent(event, e -> UUID.randomUUID().toString())))
                .collect(Collectors.toList());
        ObjectNode result = JSON.createObjectNode().put("total", hits.size());
        result.putArray("hits").addAll(hits);
        return result;
    }

    /** The search is an object of field values that the found events all have. */
    @POST
    @Path("v3/events/{eventType}/search")
    public Response searchEvents(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                 String body) {
        return json(200, search(eventTypeKey(auth, eventType), read(body)));
    }

    /** Lines in pairs, a header {"eventType": T} then a search of T as searchEvents takes it: their answers in order. */
    @POST
    @Path("v3/events/msearch")
    public Response multiSearchEvents(@HeaderParam(AUTHORIZATION) String auth, String body) {
        List<JsonNode> lines = body.lines().filter(line -> !line.isBlank()).map(EventsServiceStub::read)
                .collect(Collectors.toList());
        if (lines.size() % 2 != 0) {
            throw error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.UNPARSEABLE_REQUEST,
                    "The last header has no search");
        }
        ArrayNode responses = JSON.createArrayNode();
        for (int i = 0; i < lines.size(); i += 2) {
            responses.add(search(eventTypeKey(auth, lines.get(i).path("eventType").asText()), lines.get(i + 1)));
        }
        return json(200, JSON.createObjectNode().set("responses", responses));
    }

    private Predicate<JsonNode> withIds(List<String> docIds) {
        return event -> docIds.contains(ids.get(event));
    }

    /** The events of the ids given go to the target event type, each with the fields of the transform map set. */
    @POST
    @Path("v3/events/{eventType}/move")
    public Response moveEvents(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                               String body) {
        String key = eventTypeKey(auth, eventType);
        MoveEventsRequest request = readValid(body, MoveEventsRequest.class);
        String target = eventTypeKey(auth, request.getTargetEventType());
        List<ObjectNode> moved = events.get(key).stream().filter(withIds(request.getDocIds())).collect(Collectors.toList());
        if (request.getTransformMap() != null) {
            moved.forEach(event -> event.setAll((ObjectNode) JSON.valueToTree(request.getTransformMap())));
        }
        events.get(key).removeIf(withIds(request.getDocIds()));
        events.get(target).addAll(moved);
        return Response.noContent().build();
    }

    @POST
    @Path("v3/events/{eventType}/delete")
    public Response deleteEvents(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                 String body) {
        String key = eventTypeKey(auth, eventType);
        events.get(key).removeIf(withIds(readValid(body, DeleteEventsRequest.class).getDocIds()));
        return Response.noContent().build();
    }

    /**
     * The field values that the events matching the search (an object of field values, as searchEvents takes) have
     * more often than all events of the type: with the count and share in percent of each set (foreground: the
     * matching events, background: all) and the score, the difference of the shares; the highest score first.
     */
    @POST
    @Path("v3/events/{eventType}/relevantFields")
    public Response relevantFields(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                   String body) {
        List<ObjectNode> all = events.get(eventTypeKey(auth, eventType));
        JsonNode search = read(body);
        Predicate<JsonNode> foreground = matching(search);
        long foregroundSize = all.stream().filter(foreground).count();
        Map<List<Object>, long[]> counts = new LinkedHashMap<>();
        for (ObjectNode event : all) {
            boolean inForeground = foreground.test(event);
            event.fields().forEachRemaining(field -> {
                if (!search.has(field.getKey()) && field.getValue().isValueNode()) {
                    long[] count = counts.computeIfAbsent(List.of(field.getKey(), field.getValue()), k -> new long[2]);
                    count[0]++;
                    count[1] += inForeground ? 1 : 0;
                }
            });
        }
        List<ObjectNode> relevant = new ArrayList<>();
        counts.forEach((fieldValue, count) -> {
            double foregroundPercent = 100.0 * count[1] / foregroundSize;
            double backgroundPercent = 100.0 * count[0] / all.size();
            if (foregroundPercent > backgroundPercent) {
                ObjectNode field = JSON.createObjectNode().put("field", (String) fieldValue.get(0));
                field.set("key", (JsonNode) fieldValue.get(1));
                relevant.add(field.put("score", foregroundPercent - backgroundPercent)
                        .put("foreground_count", count[1]).put("foreground_percent", foregroundPercent)
                        .put("background_count", count[0]).put("background_percent", backgroundPercent));
            }
        });
        relevant.sort(Comparator.comparingDouble((ObjectNode field) -> field.get("score").asDouble()).reversed());
        return json(200, relevant);
    }

    /** The size of a stored event: the bytes of its JSON, as usage and cluster stats count them. */
    static long bytes(JsonNode event) {
        return event.toString().getBytes(StandardCharsets.UTF_8).length;
    }

    /** Whether the event's eventTimestamp (epoch millis) lies from the start (inclusive) to the end (exclusive). */
    static boolean within(JsonNode event, long start, long end) {
        long timestamp = event.path("eventTimestamp").asLong();
        return timestamp >= start && timestamp < end;
    }

    /** The epoch millis of an ISO-8601 date-time; none, the bound given. */
    static long millis(String dateTime, long none) {
        return dateTime == null ? none : DateTime.parse(dateTime).getMillis();
    }

    /**
     * The usage of the events in a window: from startDateTime to endDateTime (ISO-8601, each optional), or the hour
     * hourOfDay of the date (yyyy-MM-dd, UTC). Documents and fragments are counted, bytes summed.
     */
    @GET
    @Path("v3/events/{eventType}/usage/{measure}")
    public Response usage(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                          @PathParam("measure") String measure, @QueryParam("startDateTime") String startDateTime,
                          @QueryParam("endDateTime") String endDateTime, @QueryParam("date") String date,
                          @QueryParam("hourOfDay") int hourOfDay) {
        String key = eventTypeKey(auth, eventType);
        long start = date == null ? millis(startDateTime, Long.MIN_VALUE)
                : LocalDate.parse(date).atTime(hourOfDay, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
        long end = date == null ? millis(endDateTime, Long.MAX_VALUE) : start + TimeUnit.HOURS.toMillis(1);
        List<ObjectNode> window = events.get(key).stream().filter(event -> within(event, start, end))
                .collect(Collectors.toList());
        return text("bytes".equals(measure) ? window.stream().mapToLong(EventsServiceStub::bytes).sum() : window.size());
    }

    @POST
    @Path("v3/events/{eventType}/event/hiddenFields")
    public Response hideFields(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                               String body) {
        String key = eventTypeKey(auth, eventType);
        for (JsonNode field : read(body)) {
            hiddenFields.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(field.get("fieldName").asText(), field);
        }
        return Response.ok().build();
    }

    @GET
    @Path("v3/events/{eventType}/event/hiddenFields")
    public Response listHiddenFields(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType) {
        String key = eventTypeKey(auth, eventType);
        return json(200, hiddenFields.getOrDefault(key, Map.of()).values());
    }

    @DELETE
    @Path("v3/events/{eventType}/event/hiddenFields/{field}")
    public Response unhideField(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                @PathParam("field") String field) {
        return unhideFields(auth, eventType, JSON.createArrayNode().add(field).toString());
    }

    @POST
    @Path("v3/events/{eventType}/event/hiddenFields/_delete")
    public Response unhideFields(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                 String body) {
        String key = eventTypeKey(auth, eventType);
        for (JsonNode field : read(body)) {
            if (hiddenFields.getOrDefault(key, Map.of()).remove(field.asText()) == null) {
                throw new NotFoundException("Field [" + field.asText() + "] is not hidden");
            }
        }
        return Response.ok().build();
    }

    /** The request is an object of field values; the events that have them all are deleted. */
    @POST
    @Path("v3/events/{eventType}/_deleteByQuery")
    public Response deleteByQuery(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                  String body) {
        String key = eventTypeKey(auth, eventType);
        return json(202, deleteJob(key, matching(read(body))));
    }

    @GET
    @Path("v3/events/{eventType}/_deleteByQuery/{guid}")
    public Response deleteByQueryStatus(@HeaderParam(AUTHORIZATION) String auth, @PathParam("eventType") String eventType,
                                        @PathParam("guid") String guid) {
        account(auth);
        return json(200, job(guid));
    }

    private AsyncJobResponse deleteJob(String key, Predicate<JsonNode> matching) {
        List<ObjectNode> stored = events.getOrDefault(key, new ArrayList<>());
        int before = stored.size();
        stored.removeIf(matching);
        AsyncJobResponse job = new AsyncJobResponse(UUID.randomUUID().toString(), "COMPLETED",
                "Deleted [" + (before - stored.size()) + "] events");
        jobs.put(job.getJobGuid(), job);
        return job;
    }

    private AsyncJobResponse job(String guid) {
        AsyncJobResponse job = jobs.get(guid);
        if (job == null) {
            throw new NotFoundException("Job [" + guid + "] not found");
        }
        return job;
    }

    // ---- ADQL queries: /events/query

    /** Answers the query from the stored events of its event type within start to end (ISO-8601, each optional). */
    private ObjectNode run(String auth, String adql, String start, String end, String limit) {
        ParsedQuery query = EventsServiceAdql.parse(adql);
        String key = eventTypeKey(auth, query.getEventType());
        return EventsServiceAdql.answer(query, events.get(key).stream().filter(window(start, end))
                .collect(Collectors.toList()), limit);
    }

    private static Predicate<JsonNode> window(String start, String end) {
        long from = millis(start, Long.MIN_VALUE);
        long to = millis(end, Long.MAX_VALUE);
        return event -> within(event, from, to);
    }

    @POST
    @Path("events/query")
    public Response query(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("start") String start,
                          @QueryParam("end") String end, @QueryParam("limit") String limit, String adql) {
        return json(200, JSON.createArrayNode().add(run(auth, adql, start, end, limit)));
    }

    /** The queries of the body, one a line, each answered as events/query answers it. */
    @POST
    @Path("v3/events/mquery")
    public Response multiQueryEvents(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("start") String start,
                                     @QueryParam("end") String end, @QueryParam("limit") String limit, String body) {
        ArrayNode answers = JSON.createArrayNode();
        body.lines().filter(line -> !line.isBlank()).forEach(adql -> answers.add(run(auth, adql, start, end, limit)));
        return json(200, answers);
    }

    @POST
    @Path("events/query/export")
    public Response export(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("start") String start,
                           @QueryParam("end") String end, @QueryParam("limit") String limit, String adql) {
        ObjectNode result = run(auth, adql, start, end, limit);
        StringBuilder csv = new StringBuilder();
        for (JsonNode row : JSON.createArrayNode().add(result.get("fields")).addAll((ArrayNode) result.get("results"))) {
            List<String> cells = new ArrayList<>();
            row.forEach(cell -> cells.add(cell.isNull() ? "" : cell.asText()));
            csv.append(String.join(",", cells)).append('\n');
        }
        return Response.ok(csv.toString(), "application/vnd.appd.events+csv;v=1").build();
    }

    /** Deletes the stored events of the queried event type that meet its WHERE within start to end. */
    @POST
    @Path("events/query/_delete")
    public Response delete(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("start") String start,
                           @QueryParam("end") String end, String adql) {
        ParsedQuery query = EventsServiceAdql.parse(adql);
        String key = eventTypeKey(auth, query.getEventType());
        return json(202, deleteJob(key, EventsServiceAdql.where(query).and(window(start, end))));
    }

    @GET
    @Path("events/query/_deleteStatus/{guid}")
    public Response deleteStatus(@HeaderParam(AUTHORIZATION) String auth, @PathParam("guid") String guid) {
        account(auth);
        return json(200, job(guid));
    }

    // ---- event schemas: /events/schema, the event types under another name

    @POST
    @Path("events/schema/{name}")
    public Response createSchema(@HeaderParam(AUTHORIZATION) String auth, @PathParam("name") String name, String body) {
        create(auth, name, body);
        return Response.status(201).build();
    }

    @GET
    @Path("events/schema/{name}")
    public Response getSchema(@HeaderParam(AUTHORIZATION) String auth, @PathParam("name") String name) {
        return json(200, eventType(account(auth) + "/" + name, name));
    }

    @GET
    @Path("events/schema")
    public Response listSchemas(@HeaderParam(AUTHORIZATION) String auth) {
        String prefix = account(auth) + "/";
        return json(200, eventTypes.keySet().stream().filter(k -> k.startsWith(prefix))
                .map(k -> k.substring(prefix.length())).sorted().collect(Collectors.toList()));
    }

    /** An ADDL change: the fields of its "add" object are added, those of "rename" renamed, those in "delete" dropped. */
    @PATCH
    @Path("events/schema/{name}")
    public Response updateSchema(@HeaderParam(AUTHORIZATION) String auth, @PathParam("name") String name, String body) {
        String key = eventTypeKey(auth, name);
        JsonNode change = read(body);
        eventTypes.put(key, mapping(name, eventTypes.get(key), builder -> {
            change.path("add").fields().forEachRemaining(field -> builder.addField(field.getKey(),
                    QueryConstants.QUERY_TYPE_NAMES.get(field.getValue().asText().toLowerCase())));
            change.path("rename").fields().forEachRemaining(field -> builder.renameField(field.getKey(),
                    field.getValue().asText()));
            change.path("delete").forEach(field -> builder.deleteField(field.asText()));
        }));
        return json(200, eventTypes.get(key));
    }

    @DELETE
    @Path("events/schema/{name}")
    public Response deleteSchema(@HeaderParam(AUTHORIZATION) String auth, @PathParam("name") String name) {
        delete(eventTypeKey(auth, name));
        return Response.ok().build();
    }

    /** The stored events of an account, by event type, for the routes of the other stub classes. */
    Map<String, List<ObjectNode>> eventsOf(String account) {
        Map<String, List<ObjectNode>> found = new LinkedHashMap<>();
        events.forEach((key, stored) -> {
            if (key.startsWith(account + "/")) {
                found.put(key.substring(account.length() + 1), stored);
            }
        });
        return found;
    }
}
