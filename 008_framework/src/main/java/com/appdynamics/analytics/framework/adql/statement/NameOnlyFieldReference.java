/*
 * Turns a bare field name into a FieldReference, via FieldReference.named, for the aggregation and
 * bucketing factories.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;

public class NameOnlyFieldReference {
    public static FieldReference from(String name) {
        return FieldReference.named(name);
    }
}
