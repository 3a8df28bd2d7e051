/*
 * Holds one shard's routing: index, shard number, primary flag, state and node.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.beans.ConstructorProperties;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "index",
        "shard",
        "primary",
        "state",
        "node"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ShardRouting {

    private final String index;
    private final int shard;
    private final boolean primary;
    private final String state;
    private final String node;
}
