/*
 * Immutable holder that pairs an event service schema as fetched with its preprocessed form, so
 * later query steps can consult either one. Both fields are final.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.addl.EventServiceSchema;
import com.google.common.base.Preconditions;

public class OriginalAndPreprocessedSchema {
    private final EventServiceSchema originalSchema;
    private final EventServiceSchema preprocessedSchema;

    public OriginalAndPreprocessedSchema(EventServiceSchema originalSchema, EventServiceSchema preprocessedSchema) {
        // Guava's checkNotNull throws NullPointerException with the given message, so a
        // constructed instance never holds null and neither getter returns null.
        Preconditions.checkNotNull(originalSchema, "originalSchema can't be null");
        Preconditions.checkNotNull(preprocessedSchema, "preprocessedSchema can't be null");
        this.originalSchema = originalSchema;
        this.preprocessedSchema = preprocessedSchema;
    }

    public EventServiceSchema getOriginalSchema() {
        return originalSchema;
    }

    public EventServiceSchema getPreprocessedSchema() {
        return preprocessedSchema;
    }
}
