/*
 * Converts an interval string made of an integer and a unit suffix (ms, s, m, h, d or w) into
 * milliseconds. It throws ADQLParsingException when the suffix is unknown or the number does not
 * parse as a long.
 */
package com.appdynamics.analytics.framework.adql.parser;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeIntervalHelper {
    private static final Logger log = LoggerFactory.getLogger(TimeIntervalHelper.class);

    /**
     *
     * @param interval time interval, in human-readable format. For example: 1h, 2h, 30m, 5d, etc.
     * @return the time interval converted to milliseconds
     */
    public static long parseTimeInterval(String interval) {
        // "ms" must be tested before "s": otherwise "5ms" would be stripped to "5m" and fail to
        // parse. For example, "30m" gives 30 × 60,000 = 1,800,000.
        if (interval.endsWith("ms")) {
            return parseSuffixedString(interval, "ms".length());
        }

        if (interval.endsWith("s")) {
            return TimeUnit.SECONDS.toMillis(parseSuffixedString(interval, "s".length()));
        }

        if (interval.endsWith("m")) {
            return TimeUnit.MINUTES.toMillis(parseSuffixedString(interval, "m".length()));
        }

        if (interval.endsWith("h")) {
            return TimeUnit.HOURS.toMillis(parseSuffixedString(interval, "h".length()));
        }

        if (interval.endsWith("d")) {
            return TimeUnit.DAYS.toMillis(parseSuffixedString(interval, "d".length()));
        }

        if (interval.endsWith("w")) {
            // A week is seven days: "2w" gives 7 × 172,800,000 = 1,209,600,000 ms.
            return 7L * TimeUnit.DAYS.toMillis(parseSuffixedString(interval, "w".length()));
        }

        // Any other ending, such as "5y", is logged and rejected.
        log.error("Failed to parse time interval string: {}", interval);
        throw new ADQLParsingException("Could not parse time string: " + interval);
    }

    /**
     * Strips the suffix and parses the rest as a long, so "-5s" yields -5000, while a bare "m"
     * leaves an empty string that fails to parse.
     */
    private static long parseSuffixedString(String suffixedString, int suffixLength) {
        String withoutSuffix = suffixedString.substring(0, suffixedString.length() - suffixLength);
        try {
            return Long.parseLong(withoutSuffix);
        } catch (NumberFormatException e) {
            log.error("Failed to parse {} to long. original input: {}, suffix length: {}", withoutSuffix, suffixedString, suffixLength);
            throw new ADQLParsingException(String.format("Could not parse as long: %s", withoutSuffix), e);
        }
    }
}
