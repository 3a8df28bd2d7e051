package com.appdynamics.analytics.shared.rest.client.querymanagement;

/**
 * Constants for the query management REST client.
 *
 */
public class QueryManagementClientConstants {

    /**
     * RestQueryManagementClient builds its own base path, so changing this constant does not move
     * its requests.
     */
    public static final String VERSIONED_BASE_PATH = "v1/querymanagement";

    public static final String DEBUG = "debug";
    public static final String CLUSTER = "cluster";
}
