/*
 * Package-private marker grouping the add, delete and rename field change types.
 */
package com.appdynamics.analytics.framework.addl.changes;

interface FieldSchemaChange {
    // marker interface
}
