/*
 * Immutable request whose five optional rollover settings may each be null. The
 * @ConstructorProperties names map JSON properties onto the all-args constructor, so
 * deserialization needs no setters.
 */
package com.appdynamics.analytics.shared.rest.dto.rollover;

import java.beans.ConstructorProperties;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"shardingStrategy", "numberOfShards", "mappingOverride", "fieldSizingStrategy", "numberOfFields"})))
public class RolloverRequest {
    // Null means the request gives no sharding strategy, so readers must check before using it.
    @Nullable
    private final RolloverShardingStrategy shardingStrategy;

    @Nullable
    private final Integer numberOfShards;

    @Nullable
    private final Map<String, Object> mappingOverride;

    @Nullable
    private final FieldSizingStrategy fieldSizingStrategy;

    @Nullable
    private final Long numberOfFields;

    public enum FieldSizingStrategy {
        CURRENT,
        FIXED,
        FIXED_INCREMENT
    }

    public enum RolloverShardingStrategy {
        EVENT_LIFESPAN,
        CURRENT,
        FIXED
    }
}
