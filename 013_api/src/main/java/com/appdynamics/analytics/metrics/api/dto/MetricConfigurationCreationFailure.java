/*
 * Describes why one metric configuration could not be created: the configuration itself, a coded
 * reason and a readable message. Callers normally use the static factories, each of which fixes
 * the code and formats a matching message, while Jackson rebuilds instances through the annotated
 * constructor. Instances are immutable and compare by all three fields.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricConfigurationCreationFailure {
    private final MetricConfiguration metricConfiguration;
    private final ErrorCode code;
    private final String message;

    @JsonCreator
    public MetricConfigurationCreationFailure(@JsonProperty("metricConfiguration") MetricConfiguration metricConfiguration,
                                              @JsonProperty("code") ErrorCode code,
                                              @JsonProperty("message") String message) {
        checkNotNull(metricConfiguration, "metricConfiguration can't be null");
        checkNotNull(code, "code can't be null");
        // A blank message fails with IllegalArgumentException and a null config or code with
        // NullPointerException; every factory passes a non-blank text, so its results always pass
        // these checks.
        checkArgument(StringUtils.isNotBlank(message), "message can't be blank");

        this.metricConfiguration = metricConfiguration;
        this.code = code;
        this.message = message;
    }

    public enum ErrorCode {
        /**
         * When Jackson's READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is enabled, a code
         * string this enum does not know is read as UNKNOWN instead of failing deserialization.
         */
        @JsonEnumDefaultValue UNKNOWN,
        LOCK_ACQUISITION_TIMEOUT,
        TO_RECORD_FAILURE,
        KAFKA_PRODUCER_SEND_FAILURE,
        QUERY_PARSE_FAILURE,
        EVENT_TYPE_NOT_FOUND,
        NO_CLUSTER_FOR_ACCOUNT,
        NO_PRODUCER_FOR_CLUSTER,
        ;
    }

    /**
     * The account name goes in through %s, so a null account prints as [null] rather than failing.
     */
    public static MetricConfigurationCreationFailure makeNoClusterFailure(MetricConfiguration config, String accountName) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.NO_CLUSTER_FOR_ACCOUNT, String.format("Cluster could not be found for accountName [%s]", accountName));
    }

    public static MetricConfigurationCreationFailure makeNoProducerFailure(MetricConfiguration config, String clusterName) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.NO_PRODUCER_FOR_CLUSTER, String.format("Kafka producer could not be found for clusterName [%s]", clusterName));
    }

    /**
     * Needs a config whose metricId is non-null, because the message reads its uniqueMetricId; for
     * account "acme" and id 42 the text ends with [acme___42].
     */
    public static MetricConfigurationCreationFailure makeKafkaProducerSendFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.KAFKA_PRODUCER_SEND_FAILURE, String.format("Kafka producer failed to send record for metric configuration with metricId [%s]", config.getMetricId().getUniqueMetricId()));
    }

    public static MetricConfigurationCreationFailure makeToRecordFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.TO_RECORD_FAILURE, String.format("Failed to convert metric configuration with metricId [%s] to record", config.getMetricId().getUniqueMetricId()));
    }

    /**
     * Embeds the whole config through its Lombok toString, e.g.
     * [MetricConfiguration(metricId=MetricIdentifier(acme___42), adqlQuery=...)], so the message
     * carries the full query text.
     */
    public static MetricConfigurationCreationFailure makeQueryParseFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.QUERY_PARSE_FAILURE, String.format("Failed to get schema for config [%s]", config));
    }

    /**
     * The account name comes from the config's metricId, already lower-cased by MetricIdentifier,
     * while eventType is printed exactly as given.
     */
    public static MetricConfigurationCreationFailure makeEventTypeNotFoundFailure(MetricConfiguration config, String eventType) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.EVENT_TYPE_NOT_FOUND,
                String.format("Event type not found for event type [%s] corresponding to account name [%s]",
                        eventType, config.getMetricId().getAccountName()));
    }

    /**
     * Unlike the other factories this one has a fixed message that names no config, so a reader
     * must look at the metricConfiguration field to learn which one timed out.
     */
    public static MetricConfigurationCreationFailure makeLockAcquisitionTimeoutFailure(MetricConfiguration config) {
        return new MetricConfigurationCreationFailure(config, ErrorCode.LOCK_ACQUISITION_TIMEOUT, "Failed to acquire lock by timeout");
    }
}
