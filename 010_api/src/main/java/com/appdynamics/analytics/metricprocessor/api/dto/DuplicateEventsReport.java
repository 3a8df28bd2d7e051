/*
 * Wraps the list of top duplicate-event stats returned for a duplicate-events report. Jackson maps
 * the "topDuplicateEvents" property onto it through the constructor and ignores any other
 * properties.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class DuplicateEventsReport {

  private final List<DuplicateEventStats> topDuplicateEvents;

  @JsonCreator
  public DuplicateEventsReport(
      @JsonProperty("topDuplicateEvents") List<DuplicateEventStats> topDuplicateEvents
  ) {
    // A missing list fails here with NullPointerException. An empty list is valid and gives an
    // empty report.
    checkNotNull(topDuplicateEvents, "topDuplicateEvents can't be null");
    // Guava's copyOf returns an immutable copy and throws on any null element. Changes the caller
    // later makes to its own list do not reach this report.
    this.topDuplicateEvents = ImmutableList.copyOf(topDuplicateEvents);
  }

  public List<DuplicateEventStats> getTopDuplicateEvents() {
    return topDuplicateEvents;
  }
}
