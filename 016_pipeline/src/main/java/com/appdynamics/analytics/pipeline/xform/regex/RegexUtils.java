/*
 * Runs each compiled pattern over the candidate text with its own reusable matcher. Every non-null
 * named group that casts to a non-null value is written into the input map as a
 * PositionalFieldInfo carrying the value and its start and end offsets. A runtime exception whose
 * final cause is a TimeoutException is logged and ends only that pattern's scan. Any other runtime
 * exception propagates. The method returns how many values were stored.
 */
package com.appdynamics.analytics.pipeline.xform.regex;

import com.appdynamics.analytics.pipeline.util.FieldValueHelper;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;
import com.appdynamics.common.util.charsequence.InterruptibleCharSequence;
import com.appdynamics.common.util.type.ValueType;

import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.exceptions.Exceptions;

/**
 * Util for Regex Pattern matching.
 */
public class RegexUtils
{
    private static final Logger log = LoggerFactory.getLogger(RegexUtils.class);

    /**
     * Using the given compiled patterns, extract the values required and store
     * them into the map.
     *
     * @return the number of extracted field values
     */
    public static int matchAndExtract(
        final com.appdynamics.common.util.regex.RegexPattern[] regexPatterns,
        final Matcher[] matchers,
        final Map<String, Object> input,
        final InterruptibleCharSequence candidate)
    {
        /*
         * Scan over all compiled Regex Pattern.
         */
        int matchCount = 0;
        for (int i = 0; i < regexPatterns.length; i++)
        {
            final com.appdynamics.common.util.regex.RegexPattern pattern = regexPatterns[i];
            // matchers must line up with regexPatterns by index. reset points the matcher at the
            // new candidate and clears earlier match state, which lets it be reused across calls.
            final Matcher reusableMatcher = matchers[i];
            reusableMatcher.reset(candidate);

            // Group ids, group names and value types are parallel arrays, all indexed by j below.
            final int[] captureGroupIds = pattern.getAliasGroupIds();
            final String[] captureGroupNames = pattern.getAliases();
            final ValueType[] valueTypes = pattern.getValueTypes();

            try
            {
                /*
                 * Execute the Matcher now and loop through each group to
                 * extract the match values.
                 */
                while (reusableMatcher.find())
                {
                    // Each find() gives the next occurrence. A repeated name overwrites its
                    // earlier map entry, yet matchCount counts every store. Two matches of
                    // %{WORD:cmd} leave one key but add 2.
                    for (int j = 0; j < captureGroupIds.length; j++)
                    {
                        final int captureGroupId = captureGroupIds[j];
                        final String captureGroupValue = reusableMatcher.group(captureGroupId);
                        final int startIndex = reusableMatcher.start(captureGroupId);
                        final int endIndex = reusableMatcher.end(captureGroupId);
                        // A group that took no part in this match returns null and is skipped.
                        if (captureGroupValue != null)
                        {
                            final ValueType valueType = valueTypes[j];
                            final Object castedValue = FieldValueHelper.cast(captureGroupNames[j], captureGroupValue, valueType);
                            // When the cast yields null, the field is neither stored nor counted.
                            if (castedValue != null)
                            {
                                input.put(captureGroupNames[j], new PositionalFieldInfo(castedValue, startIndex, endIndex));
                                ++matchCount;
                            }
                        }
                    }
                }
            }
            catch (final RuntimeException e)
            {
                // getFinalCause unwraps nested causes, so a TimeoutException wrapped inside a
                // runtime exception is still recognised.
                final Throwable cause = Exceptions.getFinalCause(e);
                if (cause instanceof TimeoutException)
                {
                    // Values put into input before the timeout stay in the map and stay counted,
                    // and the loop goes on with the next pattern.
                    log.error(e.getMessage());
                }
                else
                {
                    throw e;
                }
            }
        }
        // Returns 0 when nothing matched or regexPatterns is empty.
        return matchCount;
    }
}
