package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

/**
 * Type of match functionality for on a condition with a StringLiteral.
 *
 * Literal/Wildcard indicates whether a match is "literal" and can be performed as a
 * (basically) exact match of all characters or whether a match contains wildcard queries
 *
 * Analyzed/not Analyzed indicates whether the literal string to be matched should be tokenized using
 * the standard analyzer or not
 */
public enum StringMatchType {

    /**
     * Default. A string to be matched literally and not tokenized
     */
    LITERAL,

    /**
     * A string to be matched literally but to be tokenized using the standard analyzer
     */
    TOKENWISE_LITERAL,

    /**
     * A string with wildcards that will not be tokenized using the standard analyzer
     */
    WILDCARD,

    /**
     * A string with wildcards that will be tokenized using the standard analyzer
     */
    ANALYZED_WILDCARD;

    /**
     * The wildcard flag picks the wildcard or literal pair. The analyzed flag picks the tokenized
     * member within that pair.
     */
    private static StringMatchType getType(boolean hasWildcard, boolean isAnalyzed) {
        if (hasWildcard) {
            return isAnalyzed? ANALYZED_WILDCARD : WILDCARD;
        }
        return isAnalyzed? TOKENWISE_LITERAL : LITERAL;
    }

    public static StringMatchType getType(LikeFilter like, QuerySchema querySchema){
        return getType(like.hasWildcard(), querySchema.isFieldAnalyzed(like.getLeftSide()));
    }

    public static StringMatchType getType(CompareFilter compare, QuerySchema querySchema){
        return getType(compare.hasWildcard(), querySchema.isFieldAnalyzed(compare.getLeftSide()));
    }

    public static StringMatchType getType(RegExpFilter regExpFilter, QuerySchema querySchema) {
        // A regexp is never treated as a wildcard match, so this returns only LITERAL or
        // TOKENWISE_LITERAL.
        return getType(false, querySchema.isFieldAnalyzed(regExpFilter.getLeftSide()));
    }


    /**
     * Across the four values, this and isLiteralType always give opposite answers.
     */
    public boolean isWildcardType(){
        return (this == WILDCARD || this == ANALYZED_WILDCARD);
    }

    @SuppressWarnings("unused")
    public boolean isLiteralType(){
        return (this == LITERAL || this == TOKENWISE_LITERAL);
    }
}
