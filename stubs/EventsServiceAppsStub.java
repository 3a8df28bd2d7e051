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
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.EntityQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;
import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;
import com.appdynamics.analytics.shared.rest.dto.slm.job.SlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.GenerateSlmRecordsResponse;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmPerformanceRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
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
    /** account -> definition id -> definition */
    private final Map<String, Map<String, Definition>> definitions = new ConcurrentHashMap<>();
    /** account -> type/id -> entity */
    private final Map<String, Map<String, GenericEntity>> entities = new ConcurrentHashMap<>();
    private final Map<String, PerformanceConfiguration> configs = new ConcurrentHashMap<>();
    private final Map<String, List<com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditRecord>> audits =
            new ConcurrentHashMap<>();
    private final Map<String, List<SlmJobHistory>> jobHistories = new ConcurrentHashMap<>();
    private final List<SlmPerformanceRecord> records = new CopyOnWriteArrayList<>();

    EventsServiceAppsStub(EventsServiceStub store) {
        this.store = store;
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

    private Definition definition(String account, String id) {
        Definition definition = definitions.getOrDefault(account, Map.of()).get(id);
        if (definition == null) {
            throw new NotFoundException("Definition [" + id + "] not found");
        }
        return definition;
    }

    @POST
    @Path("biz_outcome/definitions")
    public Response registerDefinition(@HeaderParam(AUTHORIZATION) String auth, String body) {
        String account = store.account(auth);
        Definition definition = readValid(body, Definition.class).setState(DefinitionState.VALID_DRAFT);
        String id = UUID.randomUUID().toString();
        definitions.computeIfAbsent(account, a -> new ConcurrentHashMap<>()).put(id, definition);
        return text(id);
    }

    @GET
    @Path("biz_outcome/definitions/{id}")
    public Response getDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id) {
        return json(200, definition(store.account(auth), id));
    }

    @PUT
    @Path("biz_outcome/definitions/{id}/actions/enable")
    public Response enableDefinition(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                     @QueryParam("enabledBy") long enabledBy) {
        Definition definition = definition(store.account(auth), id);
        definition.setState(DefinitionState.ENABLED).setLastModifiedBy(enabledBy);
        return json(200, AuditRecord.emptyRecord().setDefinitionName(definition.getName())
                .setFirstMilestoneName(definition.getMilestones().get(0).getName()));
    }

    @GET
    @Path("biz_outcome/admin/{account}/definitionNames")
    public Response deployedDefinitionNames(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account) {
        store.system(auth);
        return json(200, definitions.getOrDefault(account, Map.of()).values().stream()
                .filter(definition -> definition.getState() == DefinitionState.ENABLED)
                .map(Definition::getName).sorted().collect(Collectors.toList()));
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
     * One record of the configuration's event type over the period: the events whose eventTimestamp
     * (epoch millis) lies in it, the compliant ones being those with the userExperience NORMAL.
     */
    @POST
    @Path("v1/slm/performance-configs/{id}/generate-records")
    public Response generateRecords(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                                    @QueryParam("start-date-time") String startDateTime, @QueryParam("end-date-time") String endDateTime,
                                    @QueryParam("record-type") SlmRecordType recordType) {
        store.system(auth);
        DateTime start = DateTime.parse(startDateTime);
        DateTime end = DateTime.parse(endDateTime);
        PerformanceConfiguration config = config(id);
        List<ObjectNode> period = store.eventsOf(config.getAccountName()).getOrDefault(config.getEventType(), List.of())
                .stream().filter(event -> event.path("eventTimestamp").asLong() >= start.getMillis()
                        && event.path("eventTimestamp").asLong() < end.getMillis()).collect(Collectors.toList());
        long compliant = period.stream().filter(event -> "NORMAL".equals(event.path("userExperience").asText())).count();
        double percent = period.isEmpty() ? 100 : BigDecimal.valueOf(compliant * 100)
                .divide(BigDecimal.valueOf(period.size()), 2, RoundingMode.HALF_UP).doubleValue();
        SlmPerformanceRecord.ComplianceLevel level = percent >= config.getNormalThresholdPercent().doubleValue()
                ? SlmPerformanceRecord.ComplianceLevel.NORMAL
                : percent >= config.getWarningThresholdPercent().doubleValue()
                ? SlmPerformanceRecord.ComplianceLevel.WARNING : SlmPerformanceRecord.ComplianceLevel.CRITICAL;
        ReportingPeriod reportingPeriod = end.getMillis() - start.getMillis() > 3_600_000L ? ReportingPeriod.DAILY
                : ReportingPeriod.HOURLY;
        records.add(new SlmPerformanceRecord(SlmPerformanceRecord.generateIdHash(id, start.getMillis(), reportingPeriod),
                id, audits.get(id).size(), start.getMillis(), end.getMillis(), period.size(), compliant, percent, level,
                reportingPeriod));
        jobHistories.computeIfAbsent(id, i -> new CopyOnWriteArrayList<>())
                .add(new SlmJobHistory(id, recordType, start.getMillis(), end.getMillis(), 1));
        return json(200, new GenerateSlmRecordsResponse(1));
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

    @GET
    @Path("v1/slm/performance-configs/{id}/job-history")
    public Response jobHistory(@HeaderParam(AUTHORIZATION) String auth, @PathParam("id") String id,
                               @QueryParam("record-type") SlmRecordType recordType,
                               @QueryParam("offset") Long offset, @QueryParam("limit") Integer limit) {
        store.system(auth);
        return json(200, page(jobHistories.getOrDefault(id, List.of()).stream()
                .filter(history -> recordType == null || recordType == history.getRecordType())
                .collect(Collectors.toList()), offset, limit));
    }
}
