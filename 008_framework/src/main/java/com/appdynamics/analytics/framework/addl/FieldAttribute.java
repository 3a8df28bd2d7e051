/*
 * Lists three field markers; their declaration order fixes each constant's ordinal value.
 */
package com.appdynamics.analytics.framework.addl;

public enum  FieldAttribute {
    FULLTEXT,
    CHILDDOC,
    FIELDDATA;
}
