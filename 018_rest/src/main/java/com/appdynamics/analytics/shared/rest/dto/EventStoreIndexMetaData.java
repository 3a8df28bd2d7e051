/*
 * Immutable statistics for one index: the document count and store size as primitive longs, plus
 * four epoch timestamps held as nullable Longs. The timestamp getters wrap each value in a Guava
 * Optional, so a null becomes absent rather than reaching callers. Equality and toString read the
 * fields directly rather than through the getters, so they compare and print the raw nullable
 * values instead of Optional wrappers.
 */
package com.appdynamics.analytics.shared.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Optional;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(doNotUseGetters = true)
@ToString(doNotUseGetters = true)
public class EventStoreIndexMetaData {

    @Getter
    private final long numberOfDocuments;
    @Getter
    private final long storeSizeInBytes;
    /**
     * Nullable so that a missing timestamp can be stored; the getter below turns null into
     * Optional.absent().
     */
    private final Long earliestPickupTimestampEpoch;
    private final Long latestPickupTimestampEpoch;
    private final Long earliestEventTimestampEpoch;
    private final Long latestEventTimestampEpoch;

    /**
     * These names match the constructor parameters by position, which lets a deserializer build
     * this setter-less object; reordering one list without the other would swap values between
     * properties.
     */
    @ConstructorProperties({"numberOfDocuments", "storeSizeInBytes", "earliestPickupTimestampEpoch",
            "latestPickupTimestampEpoch", "earliestEventTimestampEpoch", "latestEventTimestampEpoch"})
    public EventStoreIndexMetaData(long numberOfDocuments, long storeSizeInBytes, Long earliestPickupTimestampEpoch,
            Long latestPickupTimestampEpoch, Long earliestEventTimestampEpoch, Long latestEventTimestampEpoch) {
        this.numberOfDocuments = numberOfDocuments;
        this.storeSizeInBytes = storeSizeInBytes;
        this.earliestPickupTimestampEpoch = earliestPickupTimestampEpoch;
        this.latestPickupTimestampEpoch = latestPickupTimestampEpoch;
        this.earliestEventTimestampEpoch = earliestEventTimestampEpoch;
        this.latestEventTimestampEpoch = latestEventTimestampEpoch;
    }

    public Optional<Long> getEarliestPickupTimestampEpoch() {
        return Optional.fromNullable(earliestPickupTimestampEpoch);
    }

    public Optional<Long> getLatestPickupTimestampEpoch() {
        return Optional.fromNullable(latestPickupTimestampEpoch);
    }

    public Optional<Long> getEarliestEventTimestampEpoch() {
        return Optional.fromNullable(earliestEventTimestampEpoch);
    }

    public Optional<Long> getLatestEventTimestampEpoch() {
        return Optional.fromNullable(latestEventTimestampEpoch);
    }

}
