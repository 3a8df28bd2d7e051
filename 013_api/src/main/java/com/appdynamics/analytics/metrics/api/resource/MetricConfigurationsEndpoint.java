/*
 * JAX-RS contract for the v1/metric-configs resource, which exchanges JSON and is guarded by a
 * class-level list of roles. Both operations are POSTs that take a validated list. Deletion
 * therefore uses a "delete" subpath instead of an HTTP DELETE.
 */
package com.appdynamics.analytics.metrics.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricConfigurationCreationResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;

import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Public API to create and delete metric configurations.
 */

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("v1/metric-configs")
@SecureResource(roles = {Role.CUSTOMER_DELEGATE, Role.METRIC_PROCESSOR, Role.OPS})
@MeteredHttpHealthCheck
public interface MetricConfigurationsEndpoint {
    // Declares a narrower role set than the class does, naming only customer delegates for
    // creation.
    @POST
    @Path("/")
    @SecureResource(roles = {Role.CUSTOMER_DELEGATE})
    MetricConfigurationCreationResponse createMetricConfigurations(@Valid List<MetricConfiguration> metricConfigurations);

    // If the query parameters are absent, force is false and cluster is the empty string. The
    // result is a raw Response, so the implementation chooses its status and body.
    @POST
    @Path("delete")
    Response deleteMetricConfigurations(@Valid List<MetricIdentifier> metricConfigurations,
                                        @DefaultValue("false") @QueryParam("force") boolean force,
                                        @DefaultValue("") @QueryParam("cluster") String cluster);
}
