/*
 * Declares the JAX-RS contract for managing metric configurations under "v1/metric-configs", with
 * JSON in and out; an implementing class supplies the behavior. Both operations are POSTs that
 * take a JSON array in the body, so creation and deletion differ only by their sub-path and
 * element type.
 */
package com.appdynamics.analytics.metrics.api.resource;

import com.appdynamics.analytics.api.shared.MeteredHttpHealthCheck;
import com.appdynamics.analytics.api.shared.Role;
import com.appdynamics.analytics.api.shared.SecureResource;
import com.appdynamics.analytics.metrics.api.MetricsConstants;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;

import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@MeteredHttpHealthCheck
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@Path(MetricsConstants.METRIC_CONFIGURATIONS_BASE_PATH)
@SecureResource(roles = {
        Role.CONTROLLER, Role.CUSTOMER_DELEGATE, Role.METRIC_PROCESSOR
})
public interface MetricConfigurationsEndpoint {

    @POST
    @Path(value = "/")
    Response createMetricConfigurations(@Valid List<MetricConfiguration> metricConfigs);

    // Deletion is a POST to "v1/metric-configs/delete" that takes identifiers rather than full
    // configurations. @Valid cascades validation to each list element before the method runs.
    @POST
    @Path(value = MetricsConstants.DELETE_PATH)
    Response deleteMetricConfigurations(@Valid List<MetricIdentifier> metricConfigs);

}
