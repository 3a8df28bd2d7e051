/*
 * Part of the events-service stand-in (see EventsServiceStub, which starts it): business-outcome
 * definitions, entity search and SLM performance configurations with their audit records, job
 * history and records. Definitions and configurations are checked with the project's own DTO
 * validation; entity and record answers are computed from the stored entities and events.
 */
package stubs;

import static stubs.EventsServiceStub.AUTHORIZATION;
import static stubs.EventsServiceStub.JSON;
import static stubs.EventsServiceStub.json;
import static stubs.EventsServiceStub.readValid;
import static stubs.EventsServiceStub.text;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionState;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Milestone;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Source;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.MilestoneNamesDiff;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.MilestoneVertex;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.OutgoingEdge;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Constants;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.EntityQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;
import com.appdynamics.analytics.shared.rest.dto.feature.FeatureDto;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.job.SlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.GenerateSlmRecordsResponse;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmPerformanceRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.joda.time.DateTime;

@Path("")
public class EventsServiceAppsStub {
    private final EventsServiceStub store;
    private final EventsServiceAdminStub admin;
    /** account -> definition id -> definition */
    private final Map<String, Map<String, Registration>> definitions = new ConcurrentHashMap<>();
    /** account -> type/id -> entity */
    private final Map<String, Map<String, GenericEntity>> entities = new ConcurrentHashMap<>();
    private final Map<String, PerformanceConfiguration> configs = new ConcurrentHashMap<>();
    private final Map<String, List<com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord>> audits =
            new ConcurrentHashMap<>();
    private final Map<String, List<SlmJobHistory>> jobHistories = new ConcurrentHashMap<>();
    private final List<SlmPerformanceRecord> records = new CopyOnWriteArrayList<>();

    EventsServiceAppsStub(EventsServiceStub store, EventsServiceAdminStub admin) {
        this.store = store;
        this.admin = admin;
    }

    /** One page of the items, in the form of the project's OffsetPaginatedResponse. */
    private static ObjectNode page(List<?> items, Long offset, Integer limit) {
        long from = offset == null ? 0 : offset;
        int size = limit == null ? Integer.MAX_VALUE : limit;
        ObjectNode page = JSON.createObjectNode().put("totalResults", items.size()).put("offset", from);
        page.putPOJO("limit", limit);
        page.putPOJO("items", items.stream().skip(from).limit(size).collect(Collectors.toList()));
        return page;
    }

    // ---- business outcomes: /biz_outcome

    /** A definition, when it was registered and unregistered (epoch millis) and its version, one more per update. */
    private static class Registration {
        final long registered = System.currentTimeMillis();
        long unregistered = Long.MAX_VALUE;
        long version = 1;
        Definition definition;

        Registration(Definition definition) {
            this.definition = definition;
        }
    }

    private Registration registration(String account, String id) {
        Registration registration = definitions.getOrDefault(account, Map.of()).get(id);
        if (registration == null || registration.definition.getState() == DefinitionState.DELETED) {
            throw new NotFoundException("Definition [" + id + "] not found");
        }
        return registration;
    }

    private Definition definition(String account, String id) {
        return registration(account, id).definition;
    }

    /** The definition of the body, checked as the DTO's rules say unless it is a draft, in the state given. */
    private static Definition definitionOf(String body, DefinitionState state) {
        return (state == DefinitionState.DRAFT ? JSON.convertValue(EventsServiceStub.read(body), Definition.class)
                : readValid(body, Definition.class)).setState(state);
    }

    private static List<Milestone> milestones(Definition definition) {
        return definition.getMilestones() == null ? List.of() : definition.getMilestones().stream()
                .sorted(Comparator.comparingInt(Milestone::getDepth)).collect(Collectors.toList());
    }

    /** The audit record of a definition's change from the version given: milestones added, renamed (at a depth) and deleted. */
    private static AuditRecord audit(long version, Definition before, Definition after) {
        TreeMap<Integer, String> was = new TreeMap<>();
        milestones(before).forEach(milestone -> was.put(milestone.getDepth(), milestone.getName()));
        TreeMap<Integer, String> is = new TreeMap<>();
        milestones(after).forEach(milestone -> is.put(milestone.getDepth(), milestone.getName()));
        Set<String> added = new TreeSet<>();
        Set<String> deleted = new TreeSet<>();
        Map<String, String> renamed = new TreeMap<>();
        for (int depth : Sets.union(was.keySet(), is.keySet())) {
            if (!was.containsKey(depth)) {
                added.add(is.get(depth));
            } else if (!is.containsKey(depth)) {
                deleted.add(was.get(depth));
            } else if (!was.get(depth).equals(is.get(depth))) {
                renamed.put(was.get(depth), is.get(depth));
            }
        }
        String first = is.isEmpty() ? null : is.firstEntry().getValue();
        String previousFirst = was.isEmpty() ? null : was.firstEntry().getValue();
        String last = is.isEmpty() ? null : is.lastEntry().getValue();
        String previousLast = was.isEmpty() ? null : was.lastEntry().getValue();
        return new AuditRecord().setDefinitionName(after.getName()).setSchemaVersion(Constants.BIZ_OUTCOME_SCHEMA_VERSION)
                .setVersionUpdatedFrom(version).setMilestoneNamesDiff(new MilestoneNamesDiff(added, renamed, deleted))
                .setFirstMilestoneName(first)
                .setOptPreviousFirstMilestoneName(Objects.equals(first, previousFirst) ? null : previousFirst)
                .setOptUpdatedLastMilestoneName(Objects.equals(last, previousLast) ? null : last);
    }

    private Response register(String auth, String body, DefinitionState state) {
        Registration registration = new Registration(definitionOf(body, state));
        String id = UUID.randomUUID().toString();
        definitions.computeIfAbsent(store.account(auth), a -> new ConcurrentHashMap<>()).put(id, registration);
        return text(id);
    }

    /** Replaces the definition, one version on; the audit record of the change. */
    private AuditRecord update(String auth, String id, Definition definition) {
        Registration registration = registration(store.account(auth), id);
        AuditRecord audit = audit(registration.version++, registration.definition, definition);
        registration.definition = definition;
        return audit;
    }

    @POST
    @Path("biz_outcome/definitions")
    public Response registerDefinition(@HeaderParam(AUTHORIZATION) String auth, String body) {
        return register(auth, body, DefinitionState.VALID_DRAFT);
    }

    @POST
    @Path("biz_outcome/definitions/drafts")
    public Response createDefinitionDraft(@HeaderParam(AUTHORIZATION) String auth, String body) {
        return register(auth, body, DefinitionState.DRAFT);
    }

    @POST
    @Path("biz_outcome/definitions/valid_drafts")
    public Response createValidDefinitionDraft(@HeaderParam(AUTHORIZATION) String auth, String body) {
        return register(auth, body, DefinitionState.VALID_DRAFT);
    }

    @GET
    @Path("biz_outcome/definitions/{id}")
    public Response getDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id) {
        return json(200, definition(store.account(auth), id));
    }

    /** Replaces the definition, which keeps its state. */
    @PUT
    @Path("biz_outcome/definitions/{id}")
    public Response updateDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id, String body) {
        return json(200, update(auth, id, definitionOf(body, definition(store.account(auth), id).getState())));
    }

    @PUT
    @Path("biz_outcome/definitions/drafts/{id}")
    public Response updateDefinitionDraft(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                          String body) {
        update(auth, id, definitionOf(body, DefinitionState.DRAFT));
        return Response.ok().build();
    }

    @PUT
    @Path("biz_outcome/definitions/valid_drafts/{id}")
    public Response updateValidDefinitionDraft(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                               String body) {
        update(auth, id, definitionOf(body, DefinitionState.VALID_DRAFT));
        return Response.ok().build();
    }

    @DELETE
    @Path("biz_outcome/definitions/{id}")
    public Response unregisterDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id) {
        Registration registration = registration(store.account(auth), id);
        registration.definition.setState(DefinitionState.DELETED);
        registration.unregistered = System.currentTimeMillis();
        return Response.ok().build();
    }

    @PUT
    @Path("biz_outcome/definitions/{id}/actions/enable")
    public Response enableDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                     @QueryParam("enabledBy") long enabledBy) {
        Registration registration = registration(store.account(auth), id);
        registration.definition.setState(DefinitionState.ENABLED).setLastModifiedBy(enabledBy);
        return json(200, audit(registration.version, registration.definition, registration.definition));
    }

    @PUT
    @Path("biz_outcome/definitions/{id}/actions/user_disable")
    public Response userDisableDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                          @QueryParam("disabledBy") long disabledBy) {
        definition(store.account(auth), id).setState(DefinitionState.USER_DISABLED).setLastModifiedBy(disabledBy);
        return Response.ok().build();
    }

    /** The definitions registered by the end time (epoch millis) and not unregistered before the start time. */
    @GET
    @Path("biz_outcome/definitions/summary")
    public Response definitionSummaries(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("startTime") long startTime,
                                        @QueryParam("endTime") long endTime) {
        return json(200, definitions.getOrDefault(store.account(auth), Map.of()).entrySet().stream()
                .filter(entry -> entry.getValue().registered <= endTime && entry.getValue().unregistered >= startTime)
                .sorted(Comparator.comparingLong(entry -> entry.getValue().registered))
                .map(entry -> new DefinitionSummary().setId(entry.getKey()).setName(entry.getValue().definition.getName())
                        .setState(entry.getValue().definition.getState()))
                .collect(Collectors.toList()));
    }

    /** The event types that the milestones of the definition (by its id) read, with the fields and values they filter on. */
    @GET
    @Path("biz_outcome/definitions/eventTypes")
    public Response eventTypesInDefinition(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("name") String id) {
        AggregateEventTypeInfo info = new AggregateEventTypeInfo();
        for (Milestone milestone : milestones(definition(store.account(auth), id))) {
            Source source = milestone.getSource();
            info.addEventTypeInfo(source.getEventType(), null, null);
            Stream.of(source.getFilters(), source.getAdditionalFilters()).filter(Objects::nonNull).flatMap(List::stream)
                    .forEach(filter -> info.addEventTypeInfo(source.getEventType(), filter.getLhs(), filter.getRhs()));
        }
        return json(200, info);
    }

    /**
     * The way of the business outcome whose key field has the value given through the definition's milestones: each
     * reached when an event of its event type has that key value (with the values of the milestone's fields), each
     * with an edge to the next milestone that carries the time between the two events' eventTimestamps.
     */
    @GET
    @Path("biz_outcome/definitions/event/flowmap")
    public Response eventFlowMap(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("definitionId") String id,
                                 @QueryParam("keyFieldValue") String keyFieldValue) {
        String account = store.account(auth);
        Map<String, List<ObjectNode>> stored = store.eventsOf(account);
        Map<String, MilestoneVertex> vertices = new LinkedHashMap<>();
        Multimap<String, OutgoingEdge> edges = ArrayListMultimap.create();
        ObjectNode previous = null;
        String previousName = null;
        for (Milestone milestone : milestones(definition(account, id))) {
            String keyPath = milestone.findKeyFieldExtractionPath().orNull();
            ObjectNode event = stored.getOrDefault(milestone.getSource().getEventType(), List.of()).stream()
                    .filter(e -> keyPath != null && keyFieldValue.equals(e.path(keyPath).asText())).findFirst().orElse(null);
            Map<String, Object> values = new LinkedHashMap<>();
            if (event != null) {
                milestone.getFields().forEach(field -> values.put(field.getTo(),
                        JSON.convertValue(event.get(field.getFrom()), Object.class)));
            }
            vertices.put(milestone.getName(), new MilestoneVertex().setMilestoneName(milestone.getName())
                    .setEventType(milestone.getSource().getEventType()).setMilestoneReached(event != null)
                    .setDrillDownFieldToValue(values));
            if (previousName != null) {
                edges.put(previousName, new OutgoingEdge().setDestinationMilestoneName(milestone.getName())
                        .setTimeMillis(previous == null || event == null ? null
                                : event.path("eventTimestamp").asLong() - previous.path("eventTimestamp").asLong()));
            }
            previous = event;
            previousName = milestone.getName();
        }
        return json(200, new EventDetailFlowMap().setMilestoneNameToVertex(vertices).setMilestoneNameToEdges(edges));
    }

    /** Business outcomes are enabled for an account whose feature "biz_outcome" is true. */
    @GET
    @Path("biz_outcome/enabled")
    public Response isEnabled(@HeaderParam(AUTHORIZATION) String auth) {
        FeatureDto feature = admin.featureOf(store.account(auth), "biz_outcome");
        return json(200, feature != null && Boolean.TRUE.equals(feature.getBooleanValue()));
    }

    /** The event types that the milestones of the account's definitions read. */
    @GET
    @Path("biz_outcome/eventTypes")
    public Response bizOutcomeEventTypes(@HeaderParam(AUTHORIZATION) String auth) {
        return json(200, definitions.getOrDefault(store.account(auth), Map.of()).values().stream()
                .filter(registration -> registration.definition.getState() != DefinitionState.DELETED)
                .flatMap(registration -> milestones(registration.definition).stream())
                .map(milestone -> milestone.getSource().getEventType()).distinct().sorted().collect(Collectors.toList()));
    }

    @GET
    @Path("biz_outcome/admin/{account}/definitionNames")
    public Response deployedDefinitionNames(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account) {
        store.system(auth);
        return json(200, definitions.getOrDefault(account, Map.of()).values().stream()
                .filter(registration -> registration.definition.getState() == DefinitionState.ENABLED)
                .map(registration -> registration.definition.getName()).sorted().collect(Collectors.toList()));
    }

    // ---- entity search: /entitysearch

    @PUT
    @Path("entitysearch/sync")
    public Response sync(@HeaderParam(AUTHORIZATION) String auth, String body) {
        store.system(auth);
        ChangeSet changes = readValid(body, ChangeSet.class);
        Map<String, GenericEntity> stored = entities.computeIfAbsent(changes.getAccountName(), a -> new ConcurrentHashMap<>());
        List<GenericEntity> upserts = changes.getUpserts() == null ? List.of() : changes.getUpserts();
        upserts.forEach(entity -> stored.put(entity.getType() + "/" + entity.getId(), entity));
        List<String> deletes = changes.getDeletes() == null ? List.of() : changes.getDeletes();
        long deleted = deletes.stream().filter(id -> stored.keySet().removeIf(key -> key.endsWith("/" + id))).count();
        return json(200, new ChangeSet.Response().setUpserted(upserts.size()).setDeleted((int) deleted));
    }

    private Stream<GenericEntity> entitiesOf(String auth, String accountName) {
        String account = store.account(auth);
        return entities.getOrDefault(account == null ? accountName : account, Map.of()).values().stream()
                .sorted((a, b) -> (a.getType() + "/" + a.getId()).compareTo(b.getType() + "/" + b.getId()));
    }

    private static Response page(Stream<GenericEntity> found, Integer offset, Integer pagesize) {
        return json(200, found.skip(offset == null ? 0 : offset).limit(pagesize == null ? Long.MAX_VALUE : pagesize)
                .collect(Collectors.toList()));
    }

    /** The entities of the given types (all when none are given) with a field value that contains the text. */
    @POST
    @Path("entitysearch/query/text")
    public Response fullTextQuery(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("offset") Integer offset,
                                  @QueryParam("pagesize") Integer pagesize, String body) {
        FullTextSearchQuery query = readValid(body, FullTextSearchQuery.class);
        String text = query.getText().toLowerCase();
        return page(entitiesOf(auth, query.getAccountName())
                .filter(entity -> query.getTypes() == null || query.getTypes().contains(entity.getType()))
                .filter(entity -> entity.getFields() != null && entity.getFields().values().stream()
                        .anyMatch(value -> String.valueOf(value).toLowerCase().contains(text))), offset, pagesize);
    }

    /** The entities of the type that the query selects from whose fields meet its WHERE, up to its LIMIT. */
    @POST
    @Path("entitysearch/query/adql")
    public Response adqlQuery(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("offset") Integer offset,
                              @QueryParam("pagesize") Integer pagesize, String body) {
        EntityQuery query = readValid(body, EntityQuery.class);
        ParsedQuery parsed = EventsServiceAdql.parse(query.getQuery());
        Predicate<JsonNode> where = EventsServiceAdql.where(parsed);
        return page(entitiesOf(auth, query.getAccountName())
                .filter(entity -> entity.getType().equalsIgnoreCase(parsed.getEventType()))
                .filter(entity -> where.test(JSON.valueToTree(entity.getFields())))
                .limit(EventsServiceAdql.limit(parsed)), offset, pagesize);
    }

    // ---- SLM performance configurations: /v1/slm

    private PerformanceConfiguration config(String id) {
        PerformanceConfiguration config = configs.get(id);
        if (config == null) {
            throw new NotFoundException("Performance configuration [" + id + "] not found");
        }
        return config;
    }

    private void audit(String id, long userId, String action) {
        audits.computeIfAbsent(id, i -> new CopyOnWriteArrayList<>()).add(
                new com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord(id, userId, action,
                        System.currentTimeMillis()));
    }

    @POST
    @Path("v1/slm/performance-configs")
    public Response createConfig(@HeaderParam(AUTHORIZATION) String auth, @HeaderParam("X-Events-User-ID") long userId,
                                 @Context UriInfo uri, String body) {
        store.system(auth);
        PerformanceConfiguration config = readValid(body, PerformanceConfiguration.class).setId(UUID.randomUUID().toString());
        configs.put(config.getId(), config);
        audit(config.getId(), userId, "CREATE");
        return Response.created(uri.getAbsolutePathBuilder().path(config.getId()).build()).build();
    }

    @GET
    @Path("v1/slm/performance-configs")
    public Response listConfigs(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("account") String account,
                                @QueryParam("active") Boolean active, @QueryParam("configuration-name") String name,
                                @QueryParam("offset") Long offset, @QueryParam("limit") Integer limit) {
        store.system(auth);
        return json(200, page(configs.values().stream()
                .filter(config -> account == null || account.equals(config.getAccountName()))
                .filter(config -> active == null || active.equals(config.getActive()))
                .filter(config -> name == null || name.equals(config.getName()))
                .sorted((a, b) -> a.getId().compareTo(b.getId())).collect(Collectors.toList()), offset, limit));
    }

    @GET
    @Path("v1/slm/performance-configs/{id}")
    public Response getConfig(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id) {
        store.system(auth);
        return json(200, config(id));
    }

    @PUT
    @Path("v1/slm/performance-configs/{id}")
    public Response updateConfig(@HeaderParam(AUTHORIZATION) String auth, @HeaderParam("X-Events-User-ID") long userId,
                                 @PathParam("id") String id, String body) {
        store.system(auth);
        config(id);
        configs.put(id, readValid(body, PerformanceConfiguration.class).setId(id));
        audit(id, userId, "UPDATE");
        return Response.noContent().build();
    }

    @DELETE
    @Path("v1/slm/performance-configs/{id}")
    public Response deleteConfig(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id) {
        store.system(auth);
        config(id);
        configs.remove(id);
        return Response.noContent().build();
    }

    @GET
    @Path("v1/slm/performance-configs/{id}/audit-records")
    public Response auditRecords(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                 @QueryParam("offset") Long offset, @QueryParam("limit") Integer limit) {
        store.system(auth);
        return json(200, page(audits.getOrDefault(id, List.of()), offset, limit));
    }

    /**
     * The record of the configuration's event type over a period: its events whose eventTimestamp (epoch millis)
     * lies in it, the compliant ones being those with the userExperience NORMAL.
     */
    private SlmPerformanceRecord record(String id, PerformanceConfiguration config, long start, long end) {
        List<ObjectNode> period = store.eventsOf(config.getAccountName()).getOrDefault(config.getEventType(), List.of())
                .stream().filter(event -> EventsServiceStub.within(event, start, end)).collect(Collectors.toList());
        long compliant = period.stream().filter(event -> "NORMAL".equals(event.path("userExperience").asText())).count();
        double percent = period.isEmpty() ? 100 : BigDecimal.valueOf(compliant * 100)
                .divide(BigDecimal.valueOf(period.size()), 2, RoundingMode.HALF_UP).doubleValue();
        SlmPerformanceRecord.ComplianceLevel level = percent >= config.getNormalThresholdPercent().doubleValue()
                ? SlmPerformanceRecord.ComplianceLevel.NORMAL
                : percent >= config.getWarningThresholdPercent().doubleValue()
                ? SlmPerformanceRecord.ComplianceLevel.WARNING : SlmPerformanceRecord.ComplianceLevel.CRITICAL;
        return new SlmPerformanceRecord(SlmPerformanceRecord.generateIdHash(id, start, ReportingPeriod.HOURLY), id,
                audits.get(id).size(), start, end, period.size(), compliant, percent, level, ReportingPeriod.HOURLY);
    }

    /**
     * An hourly record of each hour of the period (the last one ends with it), in place of one made before for the
     * same hour; the job history notes the period and the number of records made.
     */
    @POST
    @Path("v1/slm/performance-configs/{id}/generate-records")
    public Response generateRecords(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                    @QueryParam("start-date-time") String startDateTime, @QueryParam("end-date-time") String endDateTime,
                                    @QueryParam("record-type") SlmRecordType recordType) {
        store.system(auth);
        long start = DateTime.parse(startDateTime).getMillis();
        long end = DateTime.parse(endDateTime).getMillis();
        PerformanceConfiguration config = config(id);
        int created = 0;
        for (long hour = start; hour < end; hour += TimeUnit.HOURS.toMillis(1), created++) {
            SlmPerformanceRecord record = record(id, config, hour, Math.min(hour + TimeUnit.HOURS.toMillis(1), end));
            records.removeIf(made -> made.getId().equals(record.getId()));
            records.add(record);
        }
        jobHistories.computeIfAbsent(id, i -> new CopyOnWriteArrayList<>())
                .add(new SlmJobHistory(id, recordType, start, end, created));
        return json(200, new GenerateSlmRecordsResponse(created));
    }

    /** The records of the account's configurations that start within the period and meet the query's WHERE, up to its LIMIT. */
    @POST
    @Path("v1/slm/records/query")
    public Response queryRecords(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("account") String account,
                                 @QueryParam("start-date-time") String startDateTime, @QueryParam("end-date-time") String endDateTime,
                                 String adql) {
        store.system(auth);
        DateTime start = DateTime.parse(startDateTime);
        DateTime end = DateTime.parse(endDateTime);
        ParsedQuery query = adql == null || adql.isEmpty() ? null : EventsServiceAdql.parse(adql);
        Predicate<JsonNode> where = query == null ? record -> true : EventsServiceAdql.where(query);
        List<SlmPerformanceRecord> found = records.stream()
                .filter(record -> configs.containsKey(record.getSlmConfigId())
                        && account.equals(configs.get(record.getSlmConfigId()).getAccountName()))
                .filter(record -> record.getStartTime() >= start.getMillis() && record.getStartTime() < end.getMillis())
                .filter(record -> where.test(JSON.valueToTree(record)))
                .limit(query == null ? Long.MAX_VALUE : EventsServiceAdql.limit(query)).collect(Collectors.toList());
        return json(200, new SlmRecordsQueryResponse(found.size(), found));
    }

    /** The runs of the record type (all when none is given) whose period starts from the start to the end given. */
    @GET
    @Path("v1/slm/performance-configs/{id}/job-history")
    public Response jobHistory(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                               @QueryParam("record-type") SlmRecordType recordType,
                               @QueryParam("start-date-time") String startDateTime, @QueryParam("end-date-time") String endDateTime,
                               @QueryParam("offset") Long offset, @QueryParam("limit") Integer limit) {
        store.system(auth);
        long start = EventsServiceStub.millis(startDateTime, Long.MIN_VALUE);
        long end = EventsServiceStub.millis(endDateTime, Long.MAX_VALUE);
        return json(200, page(jobHistories.getOrDefault(id, List.of()).stream()
                .filter(history -> recordType == null || recordType == history.getRecordType())
                .filter(history -> history.getReportStartTime() >= start && history.getReportStartTime() < end)
                .collect(Collectors.toList()), offset, limit));
    }
}
