/*
 * Four reporting granularities, hourly through monthly, that key SLM performance records.
 */
package com.appdynamics.analytics.shared.rest.dto.slm;

public enum ReportingPeriod {
  HOURLY,
  DAILY,
  WEEKLY,
  MONTHLY;
}
