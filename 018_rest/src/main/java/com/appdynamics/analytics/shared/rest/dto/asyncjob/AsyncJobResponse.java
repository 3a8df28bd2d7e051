/*
 * Holds an asynchronous job's id, status and status message as final strings, set once by the JSON
 * constructor; unknown JSON properties are ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.asyncjob;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An asynchronous job, such as a delete by query: its id and its current status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AsyncJobResponse {

  private final String jobGuid;
  private final String status;
  private final String statusMessage;

  /**
   * Jackson binds each parameter by the named property; a property absent from the JSON leaves its
   * field null.
   */
  @JsonCreator
  public AsyncJobResponse(
      @JsonProperty("jobGuid") String jobGuid,
      @JsonProperty("status") String status,
      @JsonProperty("statusMessage") String statusMessage) {
    this.jobGuid = jobGuid;
    this.status = status;
    this.statusMessage = statusMessage;
  }

  public String getJobGuid() {
    return jobGuid;
  }

  public String getStatus() {
    return status;
  }

  public String getStatusMessage() {
    return statusMessage;
  }
}
