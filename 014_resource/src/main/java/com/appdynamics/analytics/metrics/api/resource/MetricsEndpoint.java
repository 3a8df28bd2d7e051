/*
 * Declares a JAX-RS contract for searching one account's metrics over JSON; implementations supply
 * the behaviour, while the annotations fix the route, media types, role access and input
 * validation.
 */
package com.appdynamics.analytics.metrics.api.resource;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Class-level annotations apply to every method, so each call must come from a CONTROLLER or
 * CUSTOMER_DELEGATE role.
 */
@MeteredHttpHealthCheck
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
@SecureResource(roles = {Role.CONTROLLER, Role.CUSTOMER_DELEGATE})
@Path("v1/accounts/{accountName}/metrics")
public interface MetricsEndpoint {

    // Resolves to POST v1/accounts/{accountName}/metrics/search; the unannotated parameter is the
    // JSON body.
    @POST
    @Path("search")
    MetricSearchResponse searchMetrics(
            @PathParam("accountName") @NotBlank String accountName,
            @NotNull final MetricSearchRequest request);
}
