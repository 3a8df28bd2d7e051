/*
 * Declares the JAX-RS search contract for an account's metrics: a POST to
 * "v1/accounts/{accountName}/metrics/search" that takes a JSON MetricSearchRequest and replies
 * with a JSON MetricSearchResponse.
 */
package com.appdynamics.analytics.metrics.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.metrics.api.MetricsConstants;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Unlike the configuration endpoint, this one does not list Role.METRIC_PROCESSOR.
 */
@MeteredHttpHealthCheck
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@SecureResource(roles = {
        Role.CONTROLLER, Role.CUSTOMER_DELEGATE
})
@Path(MetricsConstants.V1_PATH)
public interface MetricsEndpoint {

  // The char braces concatenate as text, which yields the template
  // "accounts/{accountName}/metrics/search", and the template name must match the @PathParam name.
  // A null, empty or whitespace-only account name fails @NotBlank, and a missing body fails
  // @NotNull.
  @POST
  @Path(MetricsConstants.ACCOUNTS_PATH
      + "/" + '{' + MetricsConstants.ACCOUNT_NAME_PATH_PARAM + '}'
      + "/" + MetricsConstants.METRICS_PATH
      + "/" + MetricsConstants.SEARCH_PATH)
  MetricSearchResponse searchMetrics(@PathParam(MetricsConstants.ACCOUNT_NAME_PATH_PARAM) @NotBlank String accountName, @NotNull MetricSearchRequest searchRequest);
  
}
