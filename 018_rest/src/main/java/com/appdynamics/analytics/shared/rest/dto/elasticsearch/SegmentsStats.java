/*
 * Immutable segment statistics read from JSON, with unknown properties skipped.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SegmentsStats {

    long count;
    /**
     * Each memory figure from here down is held as an unparsed string and stays null when the
     * input omits it.
     */
    String memory;
    String termsMemory;
    String storedFieldsMemory;
    String termVectorsMemory;
    String normsMemory;
    String docValuesMemory;
    String indexWriterMemory;
    String indexWriterMaxMemory;
    String versionMapMemory;
    String bitsetMemory;

}
