/*
 * Identifies a metric by an account name plus a numeric local id, and derives from them a string
 * id that fromUniqueMetricId turns back into an identifier. Jackson builds it from the two JSON
 * fields only; the derived id is recomputed in the constructor and never serialized.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricIdentifier {
    private static final String INVALID_CHARACTERS_PATTERN = "^[^\\s*?<>|:\\[\\]{}'\"/,\\\\]+$";
    private static final String INVALID_CHARACTERS_MESSAGE = "must not be blank or contain any of the following characters: \\s*?<>|:\\[\\]{}'\"/,\\\\";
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
        // Lower-casing makes account names case-insensitive: ("Acme", 42) and ("acme", 42) are
        // equal and both give uniqueMetricId "acme___42". A null account or id appears as the text
        // "null" in the derived id.
        this.accountName = accountName == null ? null : accountName.toLowerCase();
        this.localMetricId = localMetricId;
        this.uniqueMetricId = this.accountName + SEPARATOR + this.localMetricId;
    }

    /**
     * Reverses the uniqueMetricId format. The id is split at the last "___", so the accountName
     * may itself contain underscores. A non-numeric id throws NumberFormatException.
     */
    public static MetricIdentifier fromUniqueMetricId(String uniqueMetricId) {
        checkNotNull(uniqueMetricId);
        final int index = uniqueMetricId.lastIndexOf(SEPARATOR);
        // index > 0 keeps the account part non-empty, and the second test keeps at least one
        // character after the separator; "my_acct___7" splits at 7 into "my_acct" and "7", while
        // "___7" and "acct___" are rejected.
        checkArgument(index > 0 && index + SEPARATOR.length() < uniqueMetricId.length(), "Metric Id [%s] could not be split into two parts", uniqueMetricId);
        return new MetricIdentifier(uniqueMetricId.substring(0, index), Long.valueOf(uniqueMetricId.substring(index + SEPARATOR.length())));
    }

    /**
     * Shows only the derived id, not every field as the Lombok toString would.
     */
    @Override
    public String toString() {
        return "MetricIdentifier(" + uniqueMetricId + ")";
    }
}
