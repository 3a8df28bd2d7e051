/*
 * Declares a JSON resource contract under v1/metric-processor. It lets callers with the OPS role
 * read one metric configuration by id for an account, or the serialized schema of an account's
 * event type.
 */
package com.appdynamics.analytics.metricprocessor.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.framework.dto.SerializedEventSchema;
import com.appdynamics.analytics.metricprocessor.api.dto.MetricConfiguration;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotBlank;

@Path("v1/metric-processor")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@MeteredHttpHealthCheck
public interface MetricConfigurationEndpoint {

  @GET
  @Path("accounts/{accountName}/metric-configs/{metricId}")
  @SecureResource(roles = Role.OPS)
  MetricConfiguration retrieveMetricConfiguration(
      @PathParam("metricId") @NotBlank String metricId,
      @PathParam("accountName") @NotBlank String accountName);

  /**
   * get detailed schema info about the passed in eventType.
   */
  @GET
  @Path("accounts/{accountName}/events/{eventType}/schemas")
  @SecureResource(roles = Role.OPS)
  SerializedEventSchema
  retrieveEventSchema(@PathParam("accountName") @NotBlank String accountName,
      @PathParam("eventType") @NotBlank String eventType);
}
