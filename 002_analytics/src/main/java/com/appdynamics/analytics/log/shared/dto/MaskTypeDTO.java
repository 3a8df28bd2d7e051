package com.appdynamics.analytics.log.shared.dto;

/**
 * REPEAT masks the characters from the start to the end index one by one; REPLACE replaces the whole value.
 */
public enum MaskTypeDTO {
    REPEAT,
    REPLACE
}
