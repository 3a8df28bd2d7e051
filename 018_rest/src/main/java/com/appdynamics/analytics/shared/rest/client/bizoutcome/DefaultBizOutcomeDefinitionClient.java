/*
 * Wraps the business-outcome definition HTTP endpoints in typed Java calls: registering, reading,
 * updating, enabling, disabling and deleting definitions, managing drafts, and querying summaries,
 * flow maps, event types and whether the feature is on. Most public methods first validate their
 * arguments, so bad input fails before any network call. Each then builds one request through the
 * inherited request factory, with an Authorization header built from the account name and access
 * key, the versioned vendor media type, path segments, any query parameters and an expected status
 * of 200. Responses are read as a raw string, as a typed object, or not at all. Three read methods
 * turn a 404 into null or an empty list; other failures go on to the caller.
 */
package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default client class to perform biz outcome definition operations.
 */
public class DefaultBizOutcomeDefinitionClient extends DropwizardClient implements BizOutcomeDefinitionClient {

    /**
     * Used only by getDefinitionSummaries, to record that a 404 was turned into an empty result.
     */
    private static final Logger log = LoggerFactory.getLogger(DefaultBizOutcomeDefinitionClient.class);
    /**
     * Base path that builder() presets on the clients it creates.
     */
    static final String BASE_URI = "/biz_outcome";
    /**
     * Request-body media type with a v=2 parameter; it matches the literal
     * "application/vnd.appd.biz.outcomes+json;v=2" strings in the Accept headers and
     * setRequestEntity calls, so a version change must update this constant and those strings
     * together.
     */
    private static final ContentType BIZ_OUTCOME_CONTENT_TYPE =
        ContentType.create("application/vnd.appd.biz.outcomes+json", new BasicNameValuePair("v", String.valueOf(2)));

    /**
     * Creates a client with the given mapper, HTTP client and base URI.
     */
    public DefaultBizOutcomeDefinitionClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        // The class adds no fields of its own, so all setup lives in the inherited client.
        super(mapper, client, baseUri);
    }

    /**
     * Presets the base path to BASE_URI and the mapper to Reader.DEFAULT_JSON_MAPPER, the same
     * mapper this class uses to convert untyped list elements, so reading and conversion share one
     * configuration.
     */
    public static AbstractAnalyticsClient.Builder<DefaultBizOutcomeDefinitionClient> builder(final String scheme, final String hostName, final int port) {
        return AbstractAnalyticsClient.builder(DefaultBizOutcomeDefinitionClient.class, scheme, hostName, port)
                .basePath(BASE_URI)
                .mapper(Reader.DEFAULT_JSON_MAPPER);
    }

    /**
     * Sends the definition as the body of a POST to definitions and returns the response body as
     * an unparsed string; any parsing is left to the caller.
     */
    @Override
    public String registerDefinition(String accountName, String accessKey, Definition definition) {
        // Both checks run before the request is built: blank credentials raise
        // IllegalArgumentException and a null definition raises NullPointerException.
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkNotNull(definition, "definition can't be null");

        return getRequestFactory()
                .post()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setRequestEntity(definition, BIZ_OUTCOME_CONTENT_TYPE, "application/vnd.appd.biz.outcomes+json;v=2", false)
                .appendPath("definitions")
                .expecting(200)
                .executeAndReturnRawResponseString();
    }

    /**
     * Fetches one definition by id with a GET to definitions/{definitionId}.
     */
    @Override
    public Definition getDefinition(String accountName, String accessKey, String definitionId) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "id can't be blank");

        try {
            return getRequestFactory()
                    .get()
                    .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                    .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                    .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                    .appendPath("definitions")
                    .appendPath(definitionId)
                    .expecting(200)
                    .execute(Definition.class);
        } catch (RestException e) {
            // A 404 means no such definition, so the caller gets null rather than an exception and
            // must check for it.
            if (e.getStatusCode() == 404) {
                return null;
            }
            // Any other status is rethrown through Throwables.propagate, which passes an unchecked
            // exception through as is and wraps a checked one in a RuntimeException.
            throw Throwables.propagate(e);
        }
    }

    /**
     * Lists summaries for the time window given by startTime and endTime, sent as decimal query
     * parameters; for example startTime 1000 and endTime 2000 become startTime=1000&endTime=2000.
     */
    @Override
    public List<DefinitionSummary> getDefinitionSummaries(String accountName, String accessKey, long startTime, long endTime) {
        try {
            // The raw List.class target carries no element type, so the elements arrive untyped
            // and are converted one by one below.
            List<?> entities = getRequestFactory()
                    .get()
                    .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                    .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                    .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                    .appendPath("definitions")
                    .appendPath("summary")
                    .addQueryParam("startTime", String.valueOf(startTime))
                    .addQueryParam("endTime", String.valueOf(endTime))
                    .expecting(200)
                    .execute(List.class);

            // Each element is mapped to a DefinitionSummary by the shared JSON mapper, keeping the
            // server's order; two JSON objects in the body yield two summaries.
            List<DefinitionSummary> summaries = new ArrayList<DefinitionSummary>(entities.size());
            for (Object entity : entities) {
                summaries.add(Reader.DEFAULT_JSON_MAPPER.convertValue(entity, DefinitionSummary.class));
            }

            return summaries;
        } catch (RestException e) {
            if (e.getStatusCode() == 404) {
                log.info("No definition summaries found for account [{}]", accountName);
                // A 404 gives Collections.emptyList(), which cannot be modified, while a
                // successful call returns a modifiable ArrayList; callers should not rely on being
                // able to add to the result.
                return Collections.emptyList();
            }
            throw Throwables.propagate(e);
        }
    }

    /**
     * Reads the flow map for one event with a GET to definitions/event/flowmap, passing
     * definitionId and keyFieldValue as query parameters and parsing the body as an
     * EventDetailFlowMap.
     */
    @Override
    public EventDetailFlowMap getEventFlowMap(String accountName, String accessKey,
                                              String definitionId,
                                              String keyFieldValue) {
        return getRequestFactory()
                .get()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath("event/flowmap")
                .addQueryParam("definitionId", definitionId)
                .addQueryParam("keyFieldValue", keyFieldValue)
                .expecting(200)
                .execute(EventDetailFlowMap.class);
    }

    /**
     * Replaces the definition stored under definitionId with a PUT to definitions/{definitionId}
     * carrying the new definition, and returns the AuditRecord the server sends back.
     */
    @Override
    public AuditRecord updateDefinition(String accountName, String accessKey, String definitionId, Definition definition) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "id can't be blank");
        Preconditions.checkNotNull(definition, "definition can't be null");

        return getRequestFactory()
                .put()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath(definitionId)
                .setRequestEntity(definition, BIZ_OUTCOME_CONTENT_TYPE, "application/vnd.appd.biz.outcomes+json;v=2", false)
                .expecting(200)
                .execute(AuditRecord.class);
    }

    /**
     * Deletes the definition with a DELETE to definitions/{definitionId}; no response body is
     * read.
     */
    @Override
    public void unregisterDefinition(String accountName, String accessKey, String definitionId) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "id can't be blank");

        getRequestFactory()
            .delete()
            .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
            .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
            .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
            .appendPath("definitions")
            .appendPath(definitionId)
            .expecting(200)
            .executeExpectingNoContent();
    }

    /**
     * Enables the definition with a PUT to definitions/{definitionId}/actions/enable; enabledBy is
     * sent as a decimal string, so 42 becomes enabledBy=42. The response is parsed as an
     * AuditRecord.
     */
    @Override
    public AuditRecord enableDefinition(String accountName, String accessKey, String definitionId, long enabledBy) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "definitionId can't be blank");

        return getRequestFactory()
                .put()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath(definitionId)
                .appendPath("actions/enable")
                .addQueryParam("enabledBy", String.valueOf(enabledBy))
                .expecting(200)
                .execute(AuditRecord.class);
    }

    /**
     * Works like enableDefinition but targets actions/user_disable with a disabledBy parameter and
     * reads no response body.
     */
    @Override
    public void userDisableDefinition(String accountName, String accessKey, String definitionId, long disabledBy) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "definitionId can't be blank");

        getRequestFactory()
                .put()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath(definitionId)
                .appendPath("actions/user_disable")
                .addQueryParam("disabledBy", String.valueOf(disabledBy))
                .expecting(200)
                .executeExpectingNoContent();
    }

    /**
     * Creates a draft with a POST to definitions/drafts and, like registerDefinition, returns the
     * raw response string.
     */
    @Override
    public String createDefinitionDraft(String accountName, String accessKey, Definition definition) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkNotNull(definition, "definition can't be null");

        return getRequestFactory()
            .post()
            .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
            .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
            .appendPath("definitions")
            .appendPath("drafts")
            .setRequestEntity(definition, BIZ_OUTCOME_CONTENT_TYPE, "application/vnd.appd.biz.outcomes+json;v=2", false)
            .expecting(200)
            .executeAndReturnRawResponseString();
    }

    /**
     * Overwrites the draft stored under definitionId with a PUT to
     * definitions/drafts/{definitionId}; no response body is read.
     */
    @Override
    public void updateDefinitionDraft(String accountName, String accessKey, String definitionId, Definition definition) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "id can't be blank");
        Preconditions.checkNotNull(definition, "definition can't be null");

        getRequestFactory()
                .put()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath("drafts")
                .appendPath(definitionId)
                .setRequestEntity(definition, BIZ_OUTCOME_CONTENT_TYPE, "application/vnd.appd.biz.outcomes+json;v=2", false)
                .expecting(200)
                .executeExpectingNoContent();
    }

    /**
     * Same request shape as createDefinitionDraft but posts to the separate
     * definitions/valid_drafts path, so the two kinds of draft are kept apart.
     */
    @Override
    public String createValidDefinitionDraft(String accountName, String accessKey, Definition definition) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkNotNull(definition, "definition can't be null");

        return getRequestFactory()
            .post()
            .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
            .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
            .appendPath("definitions")
            .appendPath("valid_drafts")
            .setRequestEntity(definition, BIZ_OUTCOME_CONTENT_TYPE, "application/vnd.appd.biz.outcomes+json;v=2", false)
            .expecting(200)
            .executeAndReturnRawResponseString();
    }

    /**
     * PUT counterpart for valid drafts, at definitions/valid_drafts/{definitionId}; no response
     * body is read.
     */
    @Override
    public void updateValidDefinitionDraft(String accountName, String accessKey, String definitionId, Definition definition) {
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(definitionId), "id can't be blank");
        Preconditions.checkNotNull(definition, "definition can't be null");

        getRequestFactory()
                .put()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath("valid_drafts")
                .appendPath(definitionId)
                .setRequestEntity(definition, BIZ_OUTCOME_CONTENT_TYPE, "application/vnd.appd.biz.outcomes+json;v=2", false)
                .expecting(200)
                .executeExpectingNoContent();
    }

    /**
     * Asks the server whether business outcomes are enabled for the account with a GET to enabled;
     * the body is read as a Boolean and unboxed into the primitive result.
     */
    @Override
    public boolean isEnabled(String accountName, String accessKey) {
        checkAuthDetailsAreNotNull(accountName, accessKey);

        return getRequestFactory()
                .get()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("enabled")
                .expecting(200)
                .execute(Boolean.class);
    }

    /**
     * Lists event type names with a GET to eventTypes; this method has no 404 handling, so any
     * failure reaches the caller.
     */
    @Override
    public List<String> getBizOutcomeEventTypes(String accountName, String accessKey) {
        checkAuthDetailsAreNotNull(accountName, accessKey);

        List<?> entities = getRequestFactory()
                .get()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("eventTypes")
                .expecting(200)
                .execute(List.class);

        // As in getDefinitionSummaries, the untyped elements are converted one by one with the
        // shared mapper, here to String, keeping the server's order.
        List<String> eventTypes = new ArrayList<String>(entities.size());
        for (Object entity : entities) {
            eventTypes.add(Reader.DEFAULT_JSON_MAPPER.convertValue(entity, String.class));
        }

        return eventTypes;
    }

    /**
     * The name must not be blank.
     */
    @Override
    public AggregateEventTypeInfo findEventTypesInDefinition(String accountName, String accessKey, String name) {
        // Credentials and the name are checked before the GET to definitions/eventTypes, which
        // sends the name as a query parameter.
        checkAuthDetailsAreNotNull(accountName, accessKey);
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "definition name can't be blank");

        try {
            return getRequestFactory()
                .get()
                .addHeader("Authorization", buildStandardAuthHeader(accountName, accessKey))
                .setHeader("Accept", "application/vnd.appd.biz.outcomes+json;v=2")
                .setHeader("Content-Type", "application/vnd.appd.biz.outcomes+json;v=2")
                .appendPath("definitions")
                .appendPath("eventTypes")
                .addQueryParam("name", name)
                .expecting(200)
                .execute(AggregateEventTypeInfo.class);
        } catch (RestException e) {
            // A 404 yields null, so callers must treat null as "nothing found".
            if (e.getStatusCode() == 404) {
                return null;
            }
            // Other failures are rethrown the same way as in getDefinition.
            throw Throwables.propagate(e);
        }
    }

    /**
     * Despite the name, this rejects blank values as well as null: null, "" and "   " all raise
     * IllegalArgumentException through checkArgument, never NullPointerException.
     */
    private static void checkAuthDetailsAreNotNull(String accountName, String accessKey) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accountName), "accountName can't be blank");
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
    }

}
