package com.appdynamics.analytics.log.shared.dto;

/**
 * The names of the field and extraction configuration subtypes, as they appear in "fieldConfigType".
 */
public enum FieldConfigType {
    ADD,
    MASK,
    RENAME,
    TYPE_CONVERSION,
    REMOVE,
    GROK,
    KEYVALUE,
    AUTOREGEX,
    MANUALREGEX
}
