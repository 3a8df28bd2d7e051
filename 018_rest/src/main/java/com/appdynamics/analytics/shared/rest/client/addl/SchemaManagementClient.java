/*
 * Contract for managing event schemas per account, each call taking an account name and access key
 * and able to throw RestException.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.exceptions.RestException;

/**
 * Schema bodies, change documents and name listings travel as raw JSON strings, and create and
 * delete answer only with a Void response.
 */
public interface SchemaManagementClient extends PingableClient {
    Response<Void> createEventSchema(String accountName, String accessKey, String schemaName, String eventSchemaJson)
            throws RestException;
    String getEventSchema(String accountName, String accessKey, String schemaName)
            throws RestException;
    String getEventSchemaNames(String accountName, String accessKey)
            throws RestException;
    String updateEventSchema(String accountName, String accessKey, String schemaName, String changeJson)
            throws RestException;
    Response<Void> deleteEventSchema(String accountName, String accessKey, String schemaName)
            throws RestException;
}
