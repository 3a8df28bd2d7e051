/*
 * Immutable indexing and deletion counters bound from JSON by the constructor property names;
 * every value is a long except the boolean throttled flag, and the no-argument constructor leaves
 * them at zero and false.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.beans.ConstructorProperties;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "indexCount",
        "indexTimeInMillis",
        "indexCurrent",
        "indexFailedCount",
        "deleteCount",
        "deleteTimeInMillis",
        "deleteCurrent",
        "noopUpdateCount",
        "throttleTimeInMillis",
        "isThrottled"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class IndexingStats {

    private final long indexCount;
    private final long indexTimeInMillis;
    private final long indexCurrent;
    private final long indexFailedCount;
    private final long deleteCount;
    private final long deleteTimeInMillis;
    private final long deleteCurrent;
    private final long noopUpdateCount;
    private final long throttleTimeInMillis;
    // Lombok names this boolean's getter isThrottled() rather than isIsThrottled(), because it
    // does not repeat a leading "is".
    private final boolean isThrottled;
}
