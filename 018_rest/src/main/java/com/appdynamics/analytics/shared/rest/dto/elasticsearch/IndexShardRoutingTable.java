/*
 * Immutable wrapper around the ShardRouting entries of one shard group, bound from JSON by its
 * single constructor property name and used as an element of the shards list in IndexRoutingTable.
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
        "shards"})))
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class IndexShardRoutingTable {

    private final List<ShardRouting> shards;
}
