/*
 * Immutable carrier of an asynchronous update's status that Jackson builds from JSON through the
 * annotated constructor, holding the status URL, code, message and error stack as plain strings
 * read back by getters.
 */
package com.appdynamics.analytics.shared.rest.dto.asyncjob;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of an asynchronous event type update.
 */
public class AsynchronousEventTypeUpdateResponse {

  private final String statusURL;
  private final String statusMessage;
  private final String statusCode;
  private final String errorStack;

  /**
   * Jackson matches each argument by its property name, not its position, so listing the code
   * before the message is harmless; a property missing from the JSON arrives as null.
   */
  @JsonCreator
  public AsynchronousEventTypeUpdateResponse(
      @JsonProperty("statusURL") String statusURL,
      @JsonProperty("statusCode") String statusCode,
      @JsonProperty("statusMessage") String statusMessage,
      @JsonProperty("errorStack") String errorStack

  ) {
    this.statusURL = statusURL;
    this.statusMessage = statusMessage;
    this.statusCode = statusCode;
    this.errorStack = errorStack;
  }

  public String getStatusURL() {
    return statusURL;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public String getErrorStack() {
    return errorStack;
  }
}
