/*
 * Calls the SLM performance-configuration service over HTTP under /v1/slm: it reads one
 * configuration or a page of them, reads their audit records and job history, creates, updates and
 * deletes configurations, generates records, and queries records by account and time range. Each
 * method checks its required arguments with Preconditions, then builds a request from
 * getRequestFactory(). The request gets path segments from SlmClientConstants, an Authorization
 * header derived from the access key, optional query parameters and the status it expects.
 * Instances come from builder(), which sets the base path and the Joda-aware mapper. The class
 * adds no fields of its own, and no method needs another to have been called first.
 */
package com.appdynamics.analytics.shared.rest.client.slm.performance;

import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.ACCOUNT_QUERY_PARAM;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.ACTIVE_QUERY_PARAM;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.AUDIT_RECORDS;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.CONFIGS;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.END_DATE_TIME;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.GENERATE_RECORDS;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.LIMIT_QUERY_PARAM;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.OFFSET_QUERY_PARAM;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.SLM_RECORD_TYPE;
import static com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants.START_DATE_TIME;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.HttpEntityEnclosingRequestBuilder;
import com.appdynamics.analytics.client.common.HttpRequestBuilder;
import com.appdynamics.analytics.client.common.RestClientUtils;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.slm.SlmClientConstants;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.GenerateSlmRecordsResponse;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.joda.time.DateTime;

public class RestSlmPerfConfigsClient extends DropwizardClient implements SlmPerfConfigsClient {

    /**
     * Evaluates to "/v1/slm"; each method appends its own segments after it, such as
     * performance-configs and an id for a single configuration.
     */
    private static final String BASE_URI = String.format("/%s/%s",
            "v1", "slm");

    /**
     * The Joda module lets Jackson handle Joda-Time types such as DateTime. builder() gives this
     * mapper to every instance, and createSlmPerfConfig also uses it directly when resolving the
     * create response.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper().registerModule(new JodaModule());

    /**
     * Passes the mapper, HTTP client and base URI on to DropwizardClient; builder() is the path
     * that supplies BASE_URI and JSON_MAPPER.
     */
    public RestSlmPerfConfigsClient(final ObjectMapper mapper, final CloseableHttpClient httpClient,
                                    final URI baseURI) {
        super(mapper, httpClient, baseURI);
    }

    /**
     * Returns the shared analytics client builder with the base path and mapper already set; the
     * caller finishes the configuration and builds.
     */
    public static AbstractAnalyticsClient.Builder<RestSlmPerfConfigsClient> builder(final String scheme,
                                                                                    final String hostName,
                                                                                    final int port) {
        return AbstractAnalyticsClient.builder(RestSlmPerfConfigsClient.class, scheme, hostName, port)
                                      .basePath(BASE_URI).mapper(JSON_MAPPER);
    }

    /**
     * GETs performance-configs/{perfConfigId} and maps a 200 body to PerformanceConfiguration.
     */
    @Override
    public PerformanceConfiguration getSlmPerfConfig(final String accessKey, final String perfConfigId) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
        Preconditions.checkArgument(StringUtils.isNotBlank(perfConfigId), "perfConfigId can't be blank");
        try {
            return getRequestFactory()
                    .get()
                    .appendPath(CONFIGS)
                    .appendPath(perfConfigId)
                    .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                    .expecting(HttpStatus.SC_OK)
                    .execute(PerformanceConfiguration.class);
        } catch (RestException e) {
            // A 404 means no configuration has that id, and it becomes a null return instead of an
            // error, so callers must check for null.
            if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                return null;
            }
            // Any other status is rethrown through Throwables.propagate, which passes an unchecked
            // exception on unchanged and wraps a checked one in RuntimeException.
            throw Throwables.propagate(e);
        }
    }

    /**
     * Lists configurations one page at a time; accessKey is the only required argument.
     */
    @Override
    public PaginatedPerformanceConfigurations getSlmPerfConfigs(final String accessKey, final String account,
                                                                final Boolean active, final String configurationName,
                                                                final Long offset, final Integer limit) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
        HttpRequestBuilder requestBuilder = getRequestFactory()
                .get()
                .appendPath(CONFIGS)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .expecting(HttpStatus.SC_OK);
        // Each filter is sent only when it is given, and blank strings and nulls are left out. For
        // example, getSlmPerfConfigs(key, null, true, null, 0L, 50) sends just active=true,
        // offset=0 and limit=50.
        if (StringUtils.isNotBlank(account)) {
            requestBuilder.addQueryParam(ACCOUNT_QUERY_PARAM, account);
        }
        if (active != null) {
            requestBuilder.addQueryParam(ACTIVE_QUERY_PARAM, active.toString());
        }
        if (offset != null) {
            requestBuilder.addQueryParam(OFFSET_QUERY_PARAM, offset.toString());
        }
        if (limit != null) {
            requestBuilder.addQueryParam(LIMIT_QUERY_PARAM, limit.toString());
        }
        if (StringUtils.isNotBlank(configurationName)) {
            requestBuilder.addQueryParam(SlmClientConstants.CONFIGURATION_NAME, configurationName);
        }

        return requestBuilder.execute(PaginatedPerformanceConfigurations.class);
    }

    /**
     * GETs performance-configs/{perfConfigId}/audit-records for one configuration; offset and
     * limit are added only when they are non-null.
     */
    @Override
    public PaginatedAuditRecords getSlmAuditRecords(final String accessKey, final String perfConfigId,
                                                    final Long offset, final Integer limit) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
        HttpRequestBuilder requestBuilder = getRequestFactory()
                .get()
                .appendPath(CONFIGS)
                .appendPath(perfConfigId)
                .appendPath(AUDIT_RECORDS)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .expecting(HttpStatus.SC_OK);
        if (offset != null) {
            requestBuilder.addQueryParam(OFFSET_QUERY_PARAM, offset.toString());
        }
        if (limit != null) {
            requestBuilder.addQueryParam(LIMIT_QUERY_PARAM, limit.toString());
        }
        return requestBuilder.execute(PaginatedAuditRecords.class);
    }

    /**
     * POSTs perfConfig as the request body to performance-configs, with the acting user's id in
     * X-Events-User-ID. It returns the new configuration's id, which it takes from the Location
     * header.
     */
    @Override
    public String createSlmPerfConfig(final String accessKey, final long userId,
                                      final PerformanceConfiguration perfConfig) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
        Preconditions.checkNotNull(perfConfig, "perfConfig can't be null");

        final CloseableHttpResponse response = getRequestFactory()
                .post()
                .appendPath(CONFIGS)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .addHeader("X-Events-User-ID", String.valueOf(userId))
                .setRequestEntity(perfConfig)
                .executeAndReturnRawResponse();

        // The raw response goes through RestClientUtils.resolve with 201 as the expected status
        // and Void.class as the body type before the Location header is read.
        RestClientUtils.resolve(response, HttpStatus.SC_CREATED, JSON_MAPPER, Void.class);
        final Header locationHeader = response.getFirstHeader("Location");
        // A response without a Location header fails here with a NullPointerException that carries
        // this message.
        Preconditions.checkNotNull(locationHeader,
                "Location header was null in create SLM Performance Configuration response");
        final String location = locationHeader.getValue();
        // The id is the text after the last slash, so a Location ending in
        // /performance-configs/abc gives "abc". A Location with no slash gives an empty string.
        return StringUtils.substringAfterLast(location, "/");
    }

    /**
     * PUTs perfConfig over configuration perfConfigId with the user id header; 204 is the expected
     * status and no body is read.
     */
    @Override
    public void updateSlmPerfConfig(final String accessKey, final long userId,
                                    final String perfConfigId, final PerformanceConfiguration perfConfig) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
        Preconditions.checkArgument(StringUtils.isNotBlank(perfConfigId), "perfConfigId can't be blank");
        Preconditions.checkNotNull(perfConfig, "perfConfig can't be null");

        getRequestFactory()
                .put()
                .appendPath(CONFIGS)
                .appendPath(perfConfigId)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .addHeader("X-Events-User-ID", String.valueOf(userId))
                .expecting(HttpStatus.SC_NO_CONTENT)
                .setRequestEntity(perfConfig)
                .executeExpectingNoContent();
    }

    /**
     * DELETEs performance-configs/{perfConfigId} and expects 204; unlike create and update, it
     * sends no user id header.
     */
    @Override
    public void deleteSlmPerfConfig(final String accessKey, final String perfConfigId) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey), "accessKey can't be blank");
        Preconditions.checkArgument(StringUtils.isNotBlank(perfConfigId), "perfConfigId can't be blank");

        getRequestFactory()
                .delete()
                .appendPath(CONFIGS)
                .appendPath(perfConfigId)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .expecting(HttpStatus.SC_NO_CONTENT)
                .executeExpectingNoContent();
    }

    /**
     * POSTs to performance-configs/{perfConfigId}/generate-records and asks for records of
     * slmRecordType over the optional time range.
     */
    @Override
    public GenerateSlmRecordsResponse generateSlmRecords(final String accessKey, final String perfConfigId,
                                                         final DateTime startDateTime, final DateTime endDateTime,
                                                         final SlmRecordType slmRecordType) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(perfConfigId));
        Preconditions.checkNotNull(slmRecordType);
        try {
            String startDateTimeString;
            String endDateTimeString;
            // The range is all or nothing: when both dates are null, null is passed for both
            // parameters, and when only one is null, toString below throws.
            if (startDateTime == null && endDateTime == null) {
                startDateTimeString = null;
                endDateTimeString = null;
            } else {
                // Joda DateTime.toString gives ISO 8601 text; if only one of the dates is null,
                // this line throws NullPointerException, which is caught below.
                startDateTimeString = startDateTime.toString();
                endDateTimeString = endDateTime.toString();
            }

            return getRequestFactory()
                    .post()
                    .appendPath(CONFIGS)
                    .appendPath(perfConfigId)
                    .appendPath(GENERATE_RECORDS)
                    .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                    .addQueryParam(START_DATE_TIME, startDateTimeString)
                    .addQueryParam(END_DATE_TIME, endDateTimeString)
                    .addQueryParam(SLM_RECORD_TYPE, slmRecordType.toString())
                    .expecting(HttpStatus.SC_OK)
                    .execute(GenerateSlmRecordsResponse.class);
        } catch (final NullPointerException e) {
            // Rethrows with a fixed message. The catch covers the whole try block, so a
            // NullPointerException raised by the request chain also surfaces with this message.
            throw new NullPointerException("Start date or End date is null");
        }
    }

    /**
     * POSTs to records/query for accountName over a time range. Both dates are required here: a
     * null one makes toString throw NullPointerException before anything is sent.
     */
    @Override
    public SlmRecordsQueryResponse querySlmRecords(final String accessKey, final DateTime startDateTime,
                                                   final DateTime endDateTime,
                                                   final String accountName, final String adqlQuery) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(accountName));

        final HttpEntityEnclosingRequestBuilder queryBuilder = getRequestFactory()
                .post()
                .appendPath(SlmClientConstants.RECORDS)
                .appendPath(SlmClientConstants.QUERY)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .addQueryParam(SlmClientConstants.ACCOUNT_QUERY_PARAM, accountName)
                .addQueryParam(SlmClientConstants.START_DATE_TIME, startDateTime.toString())
                .addQueryParam(SlmClientConstants.END_DATE_TIME, endDateTime.toString());
        // The ADQL text becomes the request entity only when it is non-null; otherwise no entity
        // is set.
        if (adqlQuery != null) {
            queryBuilder.setRequestEntity(adqlQuery);
        }

        return queryBuilder
                .expecting(HttpStatus.SC_OK)
                .execute(SlmRecordsQueryResponse.class);
    }

    /**
     * GETs performance-configs/{perfConfigId}/job-history; every filter after perfConfigId is
     * optional and is sent only when non-null.
     */
    @Override
    public PaginatedSlmJobHistory getSlmJobHistories(final String accessKey, final String perfConfigId,
                                                     final SlmRecordType slmRecordType,
                                                     final DateTime reportStartTime, final DateTime reportEndTime,
                                                     final Long offset, final Integer limit) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(perfConfigId));

        final HttpRequestBuilder queryBuilder = getRequestFactory()
                .get()
                .appendPath(CONFIGS)
                .appendPath(perfConfigId)
                .appendPath(SlmClientConstants.JOB_HISTORY)
                .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                .expecting(HttpStatus.SC_OK);
        // The record type is sent through name(), while generateSlmRecords uses toString(). Each
        // date is added on its own, so here a range may be open at one end.
        if (slmRecordType != null) {
            queryBuilder.addQueryParam(SlmClientConstants.SLM_RECORD_TYPE, slmRecordType.name());
        }
        if (reportStartTime != null) {
            queryBuilder.addQueryParam(SlmClientConstants.START_DATE_TIME, reportStartTime.toString());
        }
        if (reportEndTime != null) {
            queryBuilder.addQueryParam(SlmClientConstants.END_DATE_TIME, reportEndTime.toString());
        }
        if (offset != null) {
            queryBuilder.addQueryParam(OFFSET_QUERY_PARAM, offset.toString());
        }
        if (limit != null) {
            queryBuilder.addQueryParam(LIMIT_QUERY_PARAM, limit.toString());
        }

        return queryBuilder.execute(PaginatedSlmJobHistory.class);
    }
}
