/*
 * Reports a missing cluster as a not-found JAX-RS error carrying the cluster-not-found sub-status,
 * which the not-found mapper puts in the error response.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.cluster;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotFoundJaxrsException;

public class ClusterNotFoundException extends NotFoundJaxrsException
{
    /**
     * Cluster with name specified was not found.
     */
    public ClusterNotFoundException(String clusterName)
    {
        // String.format renders a null name as the text null rather than failing.
        super(String.format("Specified Cluster [%s] not found", clusterName));
    }

    @Override
    public ErrorSubStatus getSubStatus()
    {
        return StandardErrorSubStatusCodes.CLUSTER_NOT_FOUND;
    }
}
