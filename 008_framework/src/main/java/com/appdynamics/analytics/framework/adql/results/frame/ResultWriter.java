package com.appdynamics.analytics.framework.adql.results.frame;

/**
 * Defines an interface for writing query results.
 *
 */
public interface ResultWriter {
    /**
     * Call this once at the start.
     */
    void beginResult();

    /**
     * Call this for every boolean value.
     */
    void writeValue(Boolean value);

    /**
     * Call this for every floating point value.
     */
    void writeValue(Double value);

    /**
     * Call this for every integer value.
     */
    void writeValue(Long value);

    /**
     * Call this for every string value.
     */
    void writeValue(String value);

    /**
     * Call this if the value is null.
     */
    void writeNull();

    /**
     * Call this once at the end.
     */
    void endResult();
}
