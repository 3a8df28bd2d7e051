/*
 * Models a regexp filter whose left side must be a field or transform, paired with a raw pattern
 * string. validatedRegExpFilter runs the prefix check on the pattern and then the left-side check,
 * while unvalidatedRegExpFilter and withValueReference apply only the left-side check. The prefix
 * check rejects a pattern when an unescaped character from the forbidden set appears in its first
 * three characters, counting an escape pair as one.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import lombok.Data;

@Data
public class RegExpFilter implements Filter {

    /**
     * Number of leading characters (not counting escapes) in which unescaped regex characters are rejected
     */
    private static final int FORBIDDEN_PREFIX_LENGTH_REGEXP = 3;
    private static final char BACKSLASH = '\\';
    private static final Set<Character> INVALID_UNESCAPED_CHARACTERS = ImmutableSet.of('.', '?', '+', '*', '|', '{', '}', '[', ']', '(', ')', '"', BACKSLASH);
    private final ValueReference leftSide;
    private final String regexp;

    private RegExpFilter(ValueReference leftSide, String regexp) {
        this.leftSide = leftSide;
        this.regexp = regexp;
    }

    public static RegExpFilter unvalidatedRegExpFilter(ValueReference valueReference, String regexp) {
        // Any left side that ValueReferenceUtil does not class as a field or transform is rejected
        // with ADQLInvalidArgumentException.
        if(ValueReferenceUtil.isFieldOrTransform(valueReference)) {
            return new RegExpFilter(valueReference, regexp);
        } else {
            throw new ADQLInvalidArgumentException("Regexp filter is only valid on fields and transform functions");
        }
    }

    public static RegExpFilter validatedRegExpFilter(ValueReference valueReference, String regexp) {
        // The pattern is checked before the left side, so a bad pattern is reported even when the
        // left side would also be rejected.
        validateRegexpTerm(regexp);
        return unvalidatedRegExpFilter(valueReference, regexp);
    }

    public RegExpFilter withValueReference(ValueReference newInputReference) {
        return RegExpFilter.unvalidatedRegExpFilter(newInputReference, regexp);
    }

    @Override
    public <T> T accept(FilterVisitor<? extends T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        // Uses the left side's own toString rather than its friendly string, and wraps the pattern
        // in single quotes.
        return String.format("%s %s '%s'", leftSide, "regexp", regexp);
    }

    /**
     * Ensure a regexp string does not contain any characters forbidden within the first n characters,
     * accounting for any backslash-escaped characters.
     */
    private static void validateRegexpTerm(String regexpTerm) {
        if (hasUnescapedInvalidChar(regexpTerm)) {
            // The message lists the whole forbidden set and the prefix length rather than the
            // single offending character.
            throw new ADQLParsingException(String.format("Query filter [%s] has regex character [%s] within first [%d] characters which is not allowed. Please add additional prefixes", regexpTerm, INVALID_UNESCAPED_CHARACTERS, FORBIDDEN_PREFIX_LENGTH_REGEXP));
        }
    }

    private static boolean hasUnescapedInvalidChar(String input) {
        // The count excludes escape characters, so the loop also stops at the string's end,
        // because an escape pair consumes two positions.
        int minPrefixLength = Math.min(input.length(), FORBIDDEN_PREFIX_LENGTH_REGEXP);
        int charIndex = 0;
        // For example, "a.b" is rejected at its second character, "abc.*" passes because the dot
        // is fourth, and an empty pattern passes with no iterations.
        for (int charCountNotIncludingEscape = 0; charCountNotIncludingEscape < minPrefixLength && charIndex < input.length(); charCountNotIncludingEscape++) {
            int currentCharacter = input.codePointAt(charIndex);
            int length = Character.charCount(currentCharacter);
            // A backslash always takes the next code point with it, so "\.ab" passes: the escape
            // pair counts as one, then a and b follow. A lone trailing backslash consumes only
            // itself and also passes.
            if (currentCharacter == BACKSLASH) {
                if (charIndex + length < input.length()) {
                    int nextChar = input.codePointAt(charIndex + length);
                    length += Character.charCount(nextChar);
                }
            } else if (INVALID_UNESCAPED_CHARACTERS.contains((char) currentCharacter)) {
                return true;
            }
            charIndex += length;
        }
        return false;
    }
}
