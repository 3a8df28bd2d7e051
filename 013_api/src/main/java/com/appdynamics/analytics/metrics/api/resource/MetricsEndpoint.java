/*
 * JAX-RS contract for per-account metric operations under v1/accounts/{accountName}/metrics,
 * restricted to customer delegates. Clients post a search request to get matching metrics along
 * with any failures, or post a query to learn whether it is valid.
 */
package com.appdynamics.analytics.metrics.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponse;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotBlank;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("v1/accounts/{accountName}/metrics")
@SecureResource(roles = {Role.CUSTOMER_DELEGATE})
@MeteredHttpHealthCheck
public interface MetricsEndpoint {

    // accountName comes from the URL path and must not be blank, and a search request body is
    // required.
    @POST
    @Path("search")
    MetricSearchResponse searchMetrics(@PathParam("accountName") @NotBlank String accountName, @NotNull MetricSearchRequest searchRequest);

    // Follows the same account rule, and the required body holds the query to check.
    @POST
    @Path("validate")
    MetricValidationResponse validateMetricQuery(@PathParam("accountName") @NotBlank String accountName, @NotNull MetricValidationRequest validationRequest);
}
