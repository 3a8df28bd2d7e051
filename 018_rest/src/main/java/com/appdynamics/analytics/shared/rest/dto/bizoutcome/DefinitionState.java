/*
 * Lists a definition's states, from draft through enabled, disabled and deleted.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

public enum DefinitionState {
    DRAFT, VALID_DRAFT, ENABLED, USER_DISABLED, SYSTEM_DISABLED, DELETED
}
