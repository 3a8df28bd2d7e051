package com.appdynamics.analytics.shared.rest.dto.compaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.ConstructorProperties;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Immutable request parameters naming one index to compact and the cluster to process, with both
 * marked NotNull for bean validation.
 */
@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"indexToCompact", "clusterToProcess"})}))
public class IndexCompactionParameters {

    @NotNull
    private final String indexToCompact;

    @NotNull
    private final String clusterToProcess;

}
