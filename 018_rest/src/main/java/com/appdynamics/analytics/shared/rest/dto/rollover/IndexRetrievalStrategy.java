/*
 * Lists three named index retrieval strategies with no behavior attached.
 */
package com.appdynamics.analytics.shared.rest.dto.rollover;

public enum IndexRetrievalStrategy {
    ALL_INSERT,
    SIZE_AND_AGE,
    FIELD_LIMIT,
}
