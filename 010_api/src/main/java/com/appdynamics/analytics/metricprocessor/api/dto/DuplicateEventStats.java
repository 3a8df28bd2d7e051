/*
 * Immutable record of how many duplicate events per minute one account and event type produce.
 * Jackson builds it through the annotated constructor and ignores unknown JSON properties. The
 * constructor rejects blank names so that every instance names a real account and event type.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok derives equals, hashCode and toString from all three fields, so two stats with equal
 * names and rates are equal.
 */
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class DuplicateEventStats {

  private final String accountName;
  private final String eventType;
  private final double duplicatesPerMin;

  @JsonCreator
  public DuplicateEventStats(
      @JsonProperty("accountName") String accountName,
      @JsonProperty("eventType") String eventType,
      @JsonProperty("duplicatesPerMin") double duplicatesPerMin
  ) {
    // Blank or null names fail with IllegalArgumentException. duplicatesPerMin is stored as given,
    // with no range check, so zero is accepted.
    checkArgument(isNotBlank(accountName), "accountName can't be blank");
    checkArgument(isNotBlank(eventType), "eventType can't be blank");
    this.accountName = accountName;
    this.eventType = eventType;
    this.duplicatesPerMin = duplicatesPerMin;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getEventType() {
    return eventType;
  }

  public double getDuplicatesPerMin() {
    return duplicatesPerMin;
  }
}
