/*
 * Part of the events-service stand-in (see EventsServiceStub, which starts it): the admin routes
 * (indices of the event types, rollover, compaction, dead jobs), accounts, cluster stats, query
 * management, API keys, feature values and meter usage. Answers come from the stand-in's store.
 */
package stubs;

import static stubs.EventsServiceStub.AUTHORIZATION;
import static stubs.EventsServiceStub.JSON;
import static stubs.EventsServiceStub.json;
import static stubs.EventsServiceStub.readValid;
import static stubs.EventsServiceStub.text;

import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import com.appdynamics.analytics.shared.rest.dto.cluster.ClusterStats;
import com.appdynamics.analytics.shared.rest.dto.cluster.ClusterStatsResponse;
import com.appdynamics.analytics.shared.rest.dto.compaction.ClusterAndIndices;
import com.appdynamics.analytics.shared.rest.dto.compaction.IndexCompactionParameters;
import com.appdynamics.analytics.shared.rest.dto.feature.FeatureDto;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsage;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsageRequest;
import com.appdynamics.analytics.shared.rest.dto.rollover.RolloverResponse;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.auth.AccountNotAuthorizedException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.cluster.ClusterNotFoundException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.missing.AccountNotFoundException;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.request.AccountNameMissingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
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
import javax.ws.rs.core.Response;

@Path("")
public class EventsServiceAdminStub {
    /** The one cluster that holds the indices of all event types. */
    static final String CLUSTER = "local";

    private final EventsServiceStub store;
    private final int markDeadJobsStatus;
    /** index base (account_eventType) -> current generation; rolled-over indices wait for compaction */
    private final Map<String, Integer> generations = new ConcurrentHashMap<>();
    private final Set<String> toCompact = ConcurrentHashMap.newKeySet();
    private final Map<String, AccountServiceClient.Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, ApiKeyInfo>> apiKeys = new ConcurrentHashMap<>();
    private final Map<String, FeatureDto> features = new ConcurrentHashMap<>();
    private final List<MeterUsage> meterUsages = new CopyOnWriteArrayList<>();

    EventsServiceAdminStub(EventsServiceStub store, int markDeadJobsStatus) {
        this.store = store;
        this.markDeadJobsStatus = markDeadJobsStatus;
    }

    /** Sets the value of a feature for an account, as an operator of the service would. */
    void setFeature(String account, FeatureDto feature) {
        features.put(account + "/" + feature.getName(), feature);
    }

    // ---- indices: each event type has one, named account_eventType_generation

    private static void cluster(String cluster) {
        if (!CLUSTER.equals(cluster)) {
            throw new ClusterNotFoundException(cluster);
        }
    }

    private List<String> currentIndices() {
        return store.eventTypes.keySet().stream().map(key -> key.replace('/', '_'))
                .map(base -> base + "_" + generations.getOrDefault(base, 1)).sorted().collect(Collectors.toList());
    }

    @POST
    @Path("v1/admin/cluster/{cluster}/index/{index}/rollover")
    public Response rollover(@HeaderParam(AUTHORIZATION) String auth, @PathParam("cluster") String cluster,
                             @PathParam("index") String index) {
        store.system(auth);
        cluster(cluster);
        if (!currentIndices().contains(index)) {
            throw new NotFoundException("Index [" + index + "] not found");
        }
        String base = index.substring(0, index.lastIndexOf('_'));
        int generation = generations.merge(base, 2, (old, two) -> old + 1);
        toCompact.add(index);
        return json(200, new RolloverResponse(base + "_" + generation));
    }

    @GET
    @Path("v1/admin/cluster/{cluster}/indicesToRoll")
    public Response indicesToRoll(@HeaderParam(AUTHORIZATION) String auth, @PathParam("cluster") String cluster) {
        store.account(auth);
        cluster(cluster);
        return json(200, currentIndices());
    }

    @GET
    @Path("v1/admin/cluster/{cluster}/indicesToCompact")
    public Response indicesToCompact(@HeaderParam(AUTHORIZATION) String auth, @PathParam("cluster") String cluster) {
        store.account(auth);
        cluster(cluster);
        return json(200, new ClusterAndIndices(cluster, toCompact.stream().sorted().collect(Collectors.toList())));
    }

    @POST
    @Path("v1/admin/indexcompaction")
    public Response compact(@HeaderParam(AUTHORIZATION) String auth, String body) {
        store.account(auth);
        IndexCompactionParameters parameters = readValid(body, IndexCompactionParameters.class);
        cluster(parameters.getClusterToProcess());
        if (!toCompact.remove(parameters.getIndexToCompact())) {
            throw new NotFoundException("Index [" + parameters.getIndexToCompact() + "] is not to be compacted");
        }
        return Response.noContent().build();
    }

    /** Delete jobs finish when they are asked for, so no job is ever found dead. */
    @POST
    @Path("v1/admin/markDeadJobs")
    public Response markDeadJobs(@HeaderParam(AUTHORIZATION) String auth) {
        store.account(auth);
        return Response.status(markDeadJobsStatus).build();
    }

    // ---- accounts: /v1/admin/accounts

    private AccountServiceClient.Account accountOf(String account) {
        AccountServiceClient.Account found = accounts.get(account);
        if (found == null) {
            throw new AccountNotFoundException(account);
        }
        return found;
    }

    @GET
    @Path("v1/admin/accounts/{account}/active")
    public Response isAccountActive(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account) {
        store.system(auth);
        return text(accountOf(account).isActive());
    }

    @GET
    @Path("v1/admin/accounts/{account}/{eventType}/active")
    public Response isEventTypeActive(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account,
                                      @PathParam("eventType") String eventType) {
        store.system(auth);
        return text(accountOf(account).isActive() && store.eventTypes.containsKey(account + "/" + eventType));
    }

    @POST
    @Path("v1/admin/accounts/updated")
    public Response accountsUpdated(@HeaderParam(AUTHORIZATION) String auth, String body) throws Exception {
        store.system(auth);
        for (AccountServiceClient.Account account : JSON.readValue(body, new TypeReference<List<AccountServiceClient.Account>>() { })) {
            if (account.getAccountName() == null) {
                throw new AccountNameMissingException();
            }
            accounts.put(account.getAccountName(), account);
        }
        return Response.noContent().build();
    }

    // ---- cluster stats and query management

    @GET
    @Path("v1/clusters/{cluster}/stats")
    public Response clusterStats(@HeaderParam(AUTHORIZATION) String auth, @PathParam("cluster") String cluster) {
        store.account(auth);
        cluster(cluster);
        long bytes = store.events.values().stream().flatMap(List::stream)
                .mapToLong(EventsServiceStub::bytes).sum();
        return json(200, new ClusterStatsResponse(cluster, new ClusterStats(bytes)));
    }

    /** Queries are answered while they are asked, so none is ever left running to cancel. */
    @POST
    @Path("v1/querymanagement/cancel")
    public Response cancelLongRunningQueries(@HeaderParam(AUTHORIZATION) String auth, @QueryParam("cluster") String cluster) {
        store.system(auth);
        cluster(cluster);
        return Response.ok().build();
    }

    // ---- API keys: /v1/apiKey/{account}, addressed by their suffix

    private Map<String, ApiKeyInfo> keysOf(String auth, String account) {
        if (!account.equals(store.account(auth))) {
            throw new AccountNotAuthorizedException();
        }
        return apiKeys.computeIfAbsent(account, a -> new ConcurrentHashMap<>());
    }

    private static ApiKeyInfo key(Map<String, ApiKeyInfo> keys, String suffix) {
        ApiKeyInfo key = keys.get(suffix);
        if (key == null) {
            throw new NotFoundException("API key [" + suffix + "] not found");
        }
        return key;
    }

    @POST
    @Path("v1/apiKey/{account}")
    public Response addKey(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account, String body) {
        ApiKeyInfo key = readValid(body, ApiKeyInfo.class);
        if (key.getApiKeySuffix() == null) {
            key.setApiKeySuffix(key.getApiKey().substring(Math.max(0, key.getApiKey().length() - 4)));
        }
        if (keysOf(auth, account).putIfAbsent(key.getApiKeySuffix(), key) != null) {
            throw EventsServiceStub.error(Response.Status.CONFLICT, StandardErrorSubStatusCodes.CONFLICT_OPTIMISTIC_LOCKING,
                    "API key [" + key.getApiKeySuffix() + "] exists");
        }
        return Response.status(201).build();
    }

    @GET
    @Path("v1/apiKey/{account}")
    public Response listKeys(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account) {
        return json(200, new ArrayList<>(keysOf(auth, account).values()));
    }

    /** Changes the description or enabled flag of a key, whichever the body holds. */
    @PATCH
    @Path("v1/apiKey/{account}/{suffix}")
    public Response updateKey(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account,
                              @PathParam("suffix") String suffix, String body) {
        ApiKeyInfo key = key(keysOf(auth, account), suffix);
        JsonNode changes = EventsServiceStub.read(body);
        if (changes.has("description")) {
            key.setDescription(changes.get("description").asText());
        }
        if (changes.has("enabled")) {
            key.setEnabled(changes.get("enabled").asBoolean());
        }
        return json(200, key);
    }

    @DELETE
    @Path("v1/apiKey/{account}/{suffix}")
    public Response deleteKey(@HeaderParam(AUTHORIZATION) String auth, @PathParam("account") String account,
                              @PathParam("suffix") String suffix) {
        Map<String, ApiKeyInfo> keys = keysOf(auth, account);
        key(keys, suffix);
        keys.remove(suffix);
        return Response.ok().build();
    }

    // ---- features and meters

    /** Puts the value of a feature for an account, as an operator (or a person) would: no authorization. */
    @PUT
    @Path("events-service/features/{account}/{feature}")
    public Response putFeature(@PathParam("account") String account, @PathParam("feature") String feature, String body) {
        setFeature(account, readValid(body, FeatureDto.class).setName(feature));
        return Response.noContent().build();
    }

    FeatureDto featureOf(String account, String name) {
        return features.get(account + "/" + name);
    }

    @GET
    @Path("v1/feature/{feature}")
    public Response feature(@HeaderParam(AUTHORIZATION) String auth, @PathParam("feature") String feature) {
        FeatureDto found = featureOf(store.account(auth), feature);
        if (found == null) {
            throw new NotFoundException("Feature [" + feature + "] not set");
        }
        return json(200, found);
    }

    @PUT
    @Path("v1/accounts/meters")
    public Response updateMetersUsage(@HeaderParam(AUTHORIZATION) String auth, String body) throws Exception {
        store.system(auth);
        meterUsages.addAll(JSON.readValue(body, new TypeReference<List<MeterUsage>>() { }));
        return Response.noContent().build();
    }

    /** The usage of the meter by the account from the start (inclusive) to the end (exclusive). */
    @POST
    @Path("v1/accounts/meters/usage")
    public Response meterUsage(@HeaderParam(AUTHORIZATION) String auth, String body) {
        store.system(auth);
        MeterUsageRequest request = readValid(body, MeterUsageRequest.class);
        return text(meterUsages.stream()
                .filter(usage -> usage.getAccountName().equals(request.getAccountName())
                        && usage.getMeterName().equals(request.getMeterName())
                        && !usage.getTimestamp().isBefore(request.getStartTime())
                        && usage.getTimestamp().isBefore(request.getEndTime()))
                .mapToLong(MeterUsage::getUsage).sum());
    }
}
