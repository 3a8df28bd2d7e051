/*
 * Describes why searching for one metric failed, pairing its MetricIdentifier with an error code
 * and a non-blank message. The JSON creator constructor validates all three, and the factories
 * cover the account, cluster, client and query-parse cases by formatting the caller's extra
 * argument into the message.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

/**
 * Only getters, equals and hashCode are generated, so toString stays Object's default, and the
 * class is not final.
 */
@Getter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricSearchFailure {
    private final MetricIdentifier metricId;
    private final ErrorCode code;
    private final String message;

    @JsonCreator
    public MetricSearchFailure(@JsonProperty("metricId") MetricIdentifier metricId,
                               @JsonProperty("code") ErrorCode code,
                               @JsonProperty("message") String message) {
        // A null metricId or code throws NullPointerException and a blank message throws
        // IllegalArgumentException, before any field is assigned.
        checkNotNull(metricId, "metricId can't be null");
        checkNotNull(code, "code can't be blank");
        checkArgument(isNotBlank(message), "message can't be blank");
        this.metricId = metricId;
        this.code = code;
        this.message = message;
    }

    public static MetricSearchFailure makeAccountNotFoundFailure(MetricIdentifier metricId,
                                                                 String accountName) {
        // The message uses the accountName argument as passed, which need not match metricId's
        // lowercased account name, e.g. "Shop1" gives "Account [Shop1] could not be found".
        return new MetricSearchFailure(metricId,
                ErrorCode.ACCOUNT_NOT_FOUND,
                String.format("Account [%s] could not be found", accountName));
    }

    public static MetricSearchFailure makeNoClusterFailure(MetricIdentifier metricId,
                                                           String accountName) {
        return new MetricSearchFailure(metricId,
                ErrorCode.NO_CLUSTER_FOR_ACCOUNT,
                String.format("Cluster could not be found for accountName [%s]", accountName));
    }

    public static MetricSearchFailure makeNoClientFailure(MetricIdentifier metricId,
                                                          String clusterName) {
        return new MetricSearchFailure(metricId,
                ErrorCode.NO_CLIENT_FOR_CLUSTER,
                String.format("Client could not be found for clusterName [%s]", clusterName));
    }

    public static MetricSearchFailure makeQueryParseFailure(MetricIdentifier metricId,
                                                            String adqlQuery) {
        return new MetricSearchFailure(metricId,
                ErrorCode.QUERY_PARSE_FAILURE,
                String.format("Failed to parse query [%s]", adqlQuery));
    }

    /**
     * As in the creation failure enum, UNKNOWN is what an unrecognised code string becomes when
     * the reading mapper enables Jackson's default-value feature for enums.
     */
    public enum ErrorCode {
        @JsonEnumDefaultValue UNKNOWN,
        ACCOUNT_NOT_FOUND,
        NO_CLUSTER_FOR_ACCOUNT,
        NO_CLIENT_FOR_CLUSTER,
        METRIC_NOT_FOUND,
        ADQL_ERROR,
        QUERY_PARSE_FAILURE,
        SERVER_ERROR,
        NOT_ACCEPTABLE,
        UNAUTHORIZED
    }
}
