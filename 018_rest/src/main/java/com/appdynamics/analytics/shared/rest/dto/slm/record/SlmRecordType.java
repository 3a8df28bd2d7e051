/*
 * Two kinds of SLM record: per reporting period or per compliance period.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

public enum SlmRecordType {
  REPORTING_PERIOD,
  COMPLIANCE_PERIOD;
}
