/*
 * Immutable routing view of one index, bound from JSON by constructor property names; shards nests
 * one IndexShardRoutingTable per shard group, while allActiveShards holds ShardRouting entries
 * directly without that grouping.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.beans.ConstructorProperties;
import java.util.List;

@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "index",
        "shards",
        "allActiveShards"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class IndexRoutingTable {

    private final String index;
    private final List<IndexShardRoutingTable> shards;
    private final List<ShardRouting> allActiveShards;
}
