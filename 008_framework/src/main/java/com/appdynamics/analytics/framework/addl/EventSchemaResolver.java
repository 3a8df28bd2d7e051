package com.appdynamics.analytics.framework.addl;

/**
 * Interface for resolving event schema and event schema service
 */
public interface EventSchemaResolver {

  /**
   * Fetch the event schema with name {@code schemaName}
   *
   * @param schemaName name of the schema
   * @return schema
   */
  EventSchema getEventSchema(String schemaName);

  /**
   * Fetch the event schema service with name {@code serviceName} belonging to schema with name {@code schemaName}
   *
   * @param schemaName  name of the schema
   * @param serviceName name of the service
   * @return service
   */
  SchemaService getSchemaService(String schemaName, String serviceName);
}
