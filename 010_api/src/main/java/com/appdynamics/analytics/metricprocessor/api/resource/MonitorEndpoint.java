/*
 * Declares a JSON GET resource that returns a duplicate-events report for a named cluster.
 */
package com.appdynamics.analytics.metricprocessor.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.metricprocessor.api.dto.DuplicateEventsReport;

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
public interface MonitorEndpoint {

  @GET
  @Path("clusters/{clusterName}/duplicate-events-report")
  DuplicateEventsReport getDuplicateEventsReport(
      @PathParam("clusterName") @NotBlank String interClusterName);
}
