package com.appdynamics.analytics.pipeline.xform.field;

/**
 * REPEAT masks a part of the value with the replace string repeated; REPLACE puts the replace
 * string in place of the whole value.
 */
public enum MaskingType {
    REPEAT,
    REPLACE
}
