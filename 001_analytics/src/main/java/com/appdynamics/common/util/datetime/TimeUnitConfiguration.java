/*
 * A configured span of time as an amount and a unit, turned into milliseconds by the unit's own
 * conversion.
 */
package com.appdynamics.common.util.datetime;

import java.util.concurrent.TimeUnit;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A span of time as configured, e.g. {time: 5, timeUnit: MINUTES}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeUnitConfiguration {

    @Min(0)
    private long time;
    @NotNull
    private TimeUnit timeUnit;

    public long toMilliseconds() {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing. For example, time
        // 5 with MINUTES gives 300000.
        return timeUnit.toMillis(time);
    }
}
