package com.appdynamics.analytics.shared.rest.dto;

/**
 * Defines a contract for something that has an identity
 * and allows that identity to be retrieved.
 */
public interface Identifiable<ID> {

    /**
     * Retrieve the unique identifier for this object.
     */
    ID getId();

    /**
     * Set the unique identifier for this object.
     */
    void setId(ID id);
}
