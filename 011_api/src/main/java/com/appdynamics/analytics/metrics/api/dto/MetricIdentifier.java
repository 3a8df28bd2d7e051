/*
 * Identifies a metric by a lowercased account name plus a numeric local id, and joins them as
 * "account___id" into a unique id that is derived in the constructor and rebuilt from those two
 * fields whenever JSON is read. fromUniqueMetricId reverses the join.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.Value;
import lombok.experimental.NonFinal;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricIdentifier {
    /**
     * Accepts one or more characters, none of which is whitespace or any of * ? < > | : [ ] { } '
     * " / , or backslash.
     */
    private static final String INVALID_CHARACTERS_PATTERN = "^[^\\s*?<>|:\\[\\]{}'\"/,\\\\]+$";
    private static final String INVALID_CHARACTERS_MESSAGE = "must not be blank or contain any of the following characters: " + "\\s*?<>|:\\[\\]{}'\"/,\\\\";
    private static final String SEPARATOR = "___";

    @NotNull
    @Pattern(regexp = INVALID_CHARACTERS_PATTERN, message = INVALID_CHARACTERS_MESSAGE)
    private final String accountName;
    @NotNull
    private final Long localMetricId;

    @JsonIgnore
    private final String uniqueMetricId;

    @JsonCreator
    public MetricIdentifier(@JsonProperty("accountName") String accountName,
                            @JsonProperty("localMetricId") Long localMetricId) {
        // Lowercasing happens before validation reads the field, so "Shop1" and "shop1" give equal
        // identifiers; a null name stays null and makes the unique id "null___" followed by the
        // local id.
        this.accountName = (accountName == null) ? null : accountName.toLowerCase();
        this.localMetricId = localMetricId;
        this.uniqueMetricId = this.accountName + SEPARATOR + this.localMetricId;
    }

    /**
     * The id is split at the last "___", so the account name may itself contain underscores. A
     * non-numeric second part throws NumberFormatException.
     */
    public static MetricIdentifier fromUniqueMetricId(String uniqueMetricId) {
        checkNotNull(uniqueMetricId);
        int index = uniqueMetricId.lastIndexOf(SEPARATOR);
        // index > 0 requires a non-empty account part and the second test a non-empty id part; for
        // "shop1___42" the index is 5, giving account "shop1" and id 42.
        checkArgument(index > 0 && index + SEPARATOR.length() < uniqueMetricId.length(), "Metric Id [%s] could not be split into two parts", uniqueMetricId);
        return new MetricIdentifier(uniqueMetricId.substring(0, index), Long.valueOf(uniqueMetricId.substring(index + SEPARATOR.length())));
    }

    @Override
    public String toString() {
        return "MetricIdentifier(" + getUniqueMetricId() + ")";
    }
}
