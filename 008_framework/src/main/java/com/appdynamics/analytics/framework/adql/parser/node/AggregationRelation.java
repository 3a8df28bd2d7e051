package com.appdynamics.analytics.framework.adql.parser.node;

/**
 * Indicates how an aggregation relates to the outer query
 */
public enum AggregationRelation {

    // This aggregation is at the top-most level (i.e. not compared to anything else)
    TOP_LEVEL,

    // This aggregation is compared to (or grouped by) fields in the parent query/subquery
    PARENT,

    // This aggregation is a subaggregation of the parent query aggregation
    CHILD
    ;
}
