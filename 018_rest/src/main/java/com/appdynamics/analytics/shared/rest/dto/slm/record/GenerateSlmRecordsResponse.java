/*
 * Immutable JSON result of a record-generation call that carries only the count of records
 * created. Lombok supplies its getter, equality and string form.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;

@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenerateSlmRecordsResponse {
    private final int numRecordsCreated;

    @ConstructorProperties("numRecordsCreated")
    public GenerateSlmRecordsResponse(int numRecordsCreated) {
        this.numRecordsCreated = numRecordsCreated;
    }
}
