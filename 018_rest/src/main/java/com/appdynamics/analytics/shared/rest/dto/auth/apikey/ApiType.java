/*
 * Lists three kinds of API operation: query, publish and schema management.
 */
package com.appdynamics.analytics.shared.rest.dto.auth.apikey;

public enum ApiType
{
    QUERY,
    PUBLISH,
    MANAGE_SCHEMA
    ;
}
