/*
 * Declares an asynchronous JSON endpoint, limited to the METRIC_SERVICE role, that accepts a
 * metric search request for one account.
 */
package com.appdynamics.analytics.metricprocessor.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchRequest;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotBlank;

@Path("v1/metric-processor")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@MeteredHttpHealthCheck
public interface MetricEndpoint {

  @POST
  @Path("accounts/{accountName}/metrics/search")
  @SecureResource(roles = Role.METRIC_SERVICE)
  void searchMetrics(@Suspended AsyncResponse asyncResponse,
      @PathParam("accountName") @NotBlank String accountName,
      @NotNull MetricSearchRequest searchRequest);
}
