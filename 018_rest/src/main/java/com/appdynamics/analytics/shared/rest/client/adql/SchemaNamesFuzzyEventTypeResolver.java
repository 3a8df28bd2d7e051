/*
 * Holds one shared FuzzyEventTypeResolver, built from the friendly schema name map when the class
 * initializes and returned by get().
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;

public class SchemaNamesFuzzyEventTypeResolver {
    private static final FuzzyEventTypeResolver INSTANCE = new FuzzyEventTypeResolver(SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS);

    public static FuzzyEventTypeResolver get() {
        return INSTANCE;
    }
}
