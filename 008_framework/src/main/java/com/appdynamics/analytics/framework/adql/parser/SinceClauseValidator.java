/*
 * Checks that the start and end of a query's time limit, resolved against the caller's current
 * time, fall from 0 inclusive to 10,000,000,000,000 exclusive epoch milliseconds, and throws
 * ADQLParsingException otherwise.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.QueryTimeLimit;
import com.appdynamics.analytics.framework.adql.parser.node.TimeValue;

public class SinceClauseValidator {

    public static void validateSinceClause(QueryTimeLimit queryTimeLimit, long currentTimeMillis) {
        // A null limit passes, and a missing start or end is simply not checked.
        if (queryTimeLimit == null) {
            return;
        }

        if (queryTimeLimit.hasStart()) {
            validateEpochValue(queryTimeLimit.getStartTime(currentTimeMillis), queryTimeLimit.getSinceTimeValue());
        }

        if (queryTimeLimit.hasEnd()) {
            validateEpochValue(queryTimeLimit.getEndTime(currentTimeMillis), queryTimeLimit.getUntilTimeValue());
        }
    }

    private static void validateEpochValue(long epochValue, TimeValue timeValue) {
        if (epochValue < 0 || epochValue >= 10_000_000_000_000L) {
            throw new ADQLParsingException(String.format("Epoch value for time value [%s] is invalid, must be between 0 and 1e13 epoch millis", timeValue));
        }
    }

    private SinceClauseValidator() { }
}
