package com.appdynamics.analytics.framework.adql.parser.node;

/**
 * Marker interface for nodes of a parsed ADQL query.
 */
public interface Node {
}
