/*
 * Static text helpers for the query parser: three methods remove a backslash placed before one
 * quote character, and one reports whether a string contains a * or ? wildcard.
 */
package com.appdynamics.analytics.framework.adql.parser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StringHelper {

    private static final Logger log = LoggerFactory.getLogger(StringHelper.class);

    private static final String BACKSLASH = "\\";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";
    private static final String BACKTICK = "`";

    private StringHelper() {}

    /**
     * For example, it\'s becomes it's; a backslash before any other character is left in place.
     */
    public static String unescapeSingleQuotedString(String str) {
        // Unescapes escaped single quotes.
        return str.replace(BACKSLASH + SINGLE_QUOTE, SINGLE_QUOTE);
    }

    public static String unescapeDoubleQuotedString(String str) {
        // Unescapes escaped double quotes.
        return str.replace(BACKSLASH + DOUBLE_QUOTE, DOUBLE_QUOTE);
    }

    public static String unescapeBackQuotedString(String str) {
        // Unescapes escaped backticks.
        return str.replace(BACKSLASH + BACKTICK, BACKTICK);
    }

    /**
     * StringUtils.containsAny returns false for a null or empty string.
     */
    public static boolean hasWildcard(String string) {
        return StringUtils.containsAny(string, "*?");
    }
}
