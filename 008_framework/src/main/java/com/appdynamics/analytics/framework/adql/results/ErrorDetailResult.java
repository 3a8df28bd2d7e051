/*
 * Immutable holder for one error's status, reason, id and details strings, each returned exactly
 * as it was passed in. The constructor properties annotation names the parameters in order so that
 * bean tooling can bind them.
 */
package com.appdynamics.analytics.framework.adql.results;

import java.beans.ConstructorProperties;

public class ErrorDetailResult {
  private final String status;
  private final String reason;
  private final String id;
  private final String details;

  @ConstructorProperties({"status", "reason", "id", "details"})
  public ErrorDetailResult(String status, String reason, String id, String details) {
    this.status = status;
    this.reason = reason;
    this.id = id;
    this.details = details;
  }

  public String getStatus() {
    return status;
  }

  public String getReason() {
    return reason;
  }

  public String getId() {
    return id;
  }

  public String getDetails() {
    return details;
  }
}
