/*
 * Immutable pair of open-connection counters bound from JSON by property name through the
 * annotated constructor; the no-argument constructor leaves both counters at zero.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.beans.ConstructorProperties;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "serverOpen",
        "totalOpen"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class HttpStats {

    private final long serverOpen;

    private final long totalOpen;
}
