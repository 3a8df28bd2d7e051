/*
 * Maps field names to remapped names; SchemaDriver.getSchemaService supplies instances.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

import java.util.Map;

public interface SchemaService {
    Map<QualifiedName, QualifiedName> getFieldNameRemappings();
}
