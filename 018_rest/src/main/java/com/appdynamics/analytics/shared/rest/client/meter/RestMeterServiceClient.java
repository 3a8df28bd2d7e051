/*
 * Talks to a meter service under /v1/accounts/meters. One call PUTs a list of usage records, and
 * another POSTs a usage query and reads back the plain-text total. Both calls first check the
 * access key and the payload, then authorize with a system header built from the access key.
 * Request bodies are written with a dedicated mapper that handles Joda time types.
 */
package com.appdynamics.analytics.shared.rest.client.meter;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.SyncResponse;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsage;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsageRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;

public class RestMeterServiceClient extends DropwizardClient implements MeterServiceClient {
    private static final String BASE_URI = "/v1/accounts/meters";
    private static final String UPDATE_METERS_USAGE_PATH = "";
    private static final String FETCH_METERS_USAGE_PATH = "usage";
    /**
     * JodaModule lets this mapper read and write Joda date-time values. builder() installs this
     * mapper in place of the default one.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper().registerModule(new JodaModule());


    protected RestMeterServiceClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        super(mapper, client, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<RestMeterServiceClient> builder(String scheme, String host, int port) {
        return AbstractAnalyticsClient.builder(RestMeterServiceClient.class, scheme, host, port).basePath(BASE_URI).mapper(JSON_MAPPER);
    }

    @Override
    public Response<Void> updateMetersUsage(String analyticsAccessKey, List<MeterUsage> meterUsageList) throws RestException {
        // A null, empty or whitespace-only key fails with IllegalArgumentException before any
        // request is sent. An empty usage list passes the null check and is still sent.
        Preconditions.checkArgument(StringUtils.isNotBlank(analyticsAccessKey), "accessKey can't be blank");
        Preconditions.checkNotNull(meterUsageList, "MeterUsageList object cannot be null");
        // The PUT appends the empty path constant and expects 204 No Content. After it returns, a
        // new empty SyncResponse is handed back.
        getRequestFactory().put()
                .appendPath(UPDATE_METERS_USAGE_PATH)
                .addHeader(HttpHeaders.AUTHORIZATION, buildSystemAuthzHeader(analyticsAccessKey))
                .setRequestEntity(meterUsageList)
                .expecting(HttpStatus.SC_NO_CONTENT)
                .executeExpectingNoContent();

        return new SyncResponse<>();
    }

    @Override
    public long getMeterUsage(String analyticsAccessKey, MeterUsageRequest meterUsageRequest) throws RestException {
        Preconditions.checkArgument(StringUtils.isNotBlank(analyticsAccessKey), "accessKey can't be blank");
        Preconditions.checkNotNull(meterUsageRequest, "MeterUsageRequest object cannot be null");

        // The raw body must be a bare decimal number, so "1500" gives 1500L. Anything else,
        // including surrounding whitespace, makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getRequestFactory().post()
                .appendPath(FETCH_METERS_USAGE_PATH)
                .addHeader(HttpHeaders.AUTHORIZATION, buildSystemAuthzHeader(analyticsAccessKey))
                .setRequestEntity(meterUsageRequest)
                .expecting(HttpStatus.SC_OK)
                .executeAndReturnRawResponseString());
    }
}
