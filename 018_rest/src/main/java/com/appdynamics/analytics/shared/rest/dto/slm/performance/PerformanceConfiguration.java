package com.appdynamics.analytics.shared.rest.dto.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.validation.ValidIncludeErrors;
import com.appdynamics.analytics.shared.rest.dto.slm.validation.ValidThresholdLevels;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An SLM performance configuration: the share of compliant transactions of an event type that counts
 * as normal, and below which it counts as a warning.
 */
@Data
@Accessors(chain = true)
@ValidIncludeErrors
@ValidThresholdLevels
@JsonIgnoreProperties(ignoreUnknown = true)
public class PerformanceConfiguration {
    private String id;
    private String name;
    private String accountName;
    private String eventType;
    private Boolean active;
    private Boolean includeErrors;
    private BigDecimal normalThresholdPercent;
    private BigDecimal warningThresholdPercent;
}
