/*
 * Describes why a metric configuration could not be created, pairing the rejected configuration
 * with an error code and a human-readable message. The constructor, also used by Jackson when
 * reading JSON, rejects a null configuration, a null code or a blank message. The static factories
 * each pick one code and build the message from the configuration's metric id, account name or
 * query, or from an extra argument, so callers never write message text themselves.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;
import lombok.experimental.NonFinal;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

/**
 * Lombok generates getters, equals, hashCode and toString; NonFinal leaves the class open to
 * subclassing while the explicitly final fields stay immutable, and unknown JSON properties are
 * skipped.
 */
@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricConfigurationCreationFailure {
    private final MetricConfiguration metricConfiguration;
    private final ErrorCode code;
    private final String message;

    @JsonCreator
    public MetricConfigurationCreationFailure(@JsonProperty("metricConfiguration") MetricConfiguration metricConfiguration,
                                              @JsonProperty("code") ErrorCode code,
                                              @JsonProperty("message") String message) {
        // The checks run before any field is set, so a failed check throws and no half-built
        // object escapes; checkNotNull throws NullPointerException and checkArgument throws
        // IllegalArgumentException.
        checkNotNull(metricConfiguration, "metricConfiguration can't be null");
        checkNotNull(code, "code can't be null");
        checkArgument(isNotBlank(message), "message can't be blank");
        this.metricConfiguration = metricConfiguration;
        this.code = code;
        this.message = message;
    }

    public static MetricConfigurationCreationFailure makeAccountNotFoundFailure(MetricConfiguration config) {
        // Account names in a MetricIdentifier are lowercased, so the message shows the lowercased
        // form, e.g. "Account [shop1] could not be found". Like most factories here it
        // dereferences config, so a null config fails with a plain NullPointerException before the
        // constructor's check runs.
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.ACCOUNT_NOT_FOUND,
                String.format("Account [%s] could not be found", config.getMetricId().getAccountName()));
    }

    public static MetricConfigurationCreationFailure makeLockAcquisitionTimeoutFailure(MetricConfiguration config) {
        // The only factory with a fixed message; like the cluster and producer factories it never
        // reads config, so a null config is caught by the constructor's null check.
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.LOCK_ACQUISITION_TIMEOUT,
                "Failed to acquire lock by timeout");
    }

    public static MetricConfigurationCreationFailure makeToRecordFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.TO_RECORD_FAILURE,
                String.format("Failed to convert metric configuration with metricId [%s] to record",
                        config.getMetricId().getUniqueMetricId()));
    }

    public static MetricConfigurationCreationFailure makeKafkaProducerSendFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.KAFKA_PRODUCER_SEND_FAILURE,
                String.format("Kafka producer failed to send record for metric configuration with metricId [%s]",
                        config.getMetricId().getUniqueMetricId()));
    }

    public static MetricConfigurationCreationFailure makeQueryParseFailure(MetricConfiguration config) {
        // A null query still formats as "Failed to parse query [null]", which is not blank, so the
        // constructor's message check passes.
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.QUERY_PARSE_FAILURE,
                String.format("Failed to parse query [%s]", config.getAdqlQuery()));
    }

    public static MetricConfigurationCreationFailure makeEventTypeNotFoundFailure(MetricConfiguration config,
                                                                                  String eventType) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.EVENT_TYPE_NOT_FOUND,
                String.format("Event type not found for event type [%s] corresponding to account name [%s]",
                        eventType, config.getMetricId().getAccountName()));
    }

    public static MetricConfigurationCreationFailure makeEventSchemaRetrievalFailure(MetricConfiguration config,
                                                                                     String eventType) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.EVENT_SCHEMA_RETRIEVAL_FAILURE,
                String.format("Failed to retrieve schema for event type [%s] for account [%s] from an unexpected failure",
                        eventType, config.getMetricId().getAccountName()));
    }

    /**
     * The account name comes from the caller rather than from config, so it is shown exactly as
     * passed, e.g. "shop1" gives "Cluster could not be found for accountName [shop1]".
     */
    public static MetricConfigurationCreationFailure makeNoClusterFailure(MetricConfiguration config,
                                                                          String accountName) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.NO_CLUSTER_FOR_ACCOUNT,
                String.format("Cluster could not be found for accountName [%s]", accountName));
    }

    public static MetricConfigurationCreationFailure makeNoProducerFailure(MetricConfiguration config,
                                                                           String clusterName) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.NO_PRODUCER_FOR_CLUSTER,
                String.format("Kafka producer could not be found for clusterName [%s]", clusterName));
    }

    public static MetricConfigurationCreationFailure makeMetricConfigurationCreationUnknownFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config,
                ErrorCode.METRIC_CONFIGURATION_CREATION_UNKNOWN_FAILURE,
                String.format("Failed to create metric configuration for account [%s] due to unknown error",
                        config.getMetricId().getAccountName()));
    }

    /**
     * UNKNOWN carries JsonEnumDefaultValue, so when the reading ObjectMapper enables
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, a code string this enum lacks is read as
     * UNKNOWN instead of failing.
     */
    public enum ErrorCode {
        @JsonEnumDefaultValue UNKNOWN,
        ACCOUNT_NOT_FOUND,
        LOCK_ACQUISITION_TIMEOUT,
        TO_RECORD_FAILURE,
        KAFKA_PRODUCER_SEND_FAILURE,
        QUERY_PARSE_FAILURE,
        EVENT_TYPE_NOT_FOUND,
        EVENT_SCHEMA_RETRIEVAL_FAILURE,
        NO_CLUSTER_FOR_ACCOUNT,
        NO_PRODUCER_FOR_CLUSTER,
        METRIC_CONFIGURATION_CREATION_UNKNOWN_FAILURE
    }
}
