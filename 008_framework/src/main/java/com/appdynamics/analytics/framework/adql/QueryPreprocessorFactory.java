/*
 * Creates a QueryPreprocessor bound to the given EventSchemaResolver, such as one from
 * SchemaManager.resolverForAccount.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.addl.EventSchemaResolver;

public interface QueryPreprocessorFactory {
    QueryPreprocessor createQueryPreprocessor(EventSchemaResolver eventSchemaResolver);
}
