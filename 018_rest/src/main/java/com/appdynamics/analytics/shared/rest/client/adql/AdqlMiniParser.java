package com.appdynamics.analytics.shared.rest.client.adql;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * A mini ADQL parser to identify the ADQL sections we care about: SELECT ... FROM ..., includes optional WHERE,
 * ORDER BY, and LIMIT sections. The parser only recognizes when these sections start, piecing together the tokens
 * without validating the contents of each token.
 *
 * @see AdqlTokenizer
 */
public class AdqlMiniParser {

    private AdqlMiniParser() {
    }

    /**
     * The sections of ADQL that we care about.
     */
    enum TokenId {
        SELECT,
        FROM,
        WHERE,
        ORDERBY,
        LIMIT
    }

    /**
     * Each keyword is compared char for char, as a whole token, against these lowercase words.
     * ORDERBY matches on "order" alone, so "by" stays inside the ORDER BY section.
     */
    private static final ImmutableMap<TokenId, char[]> tokenIdToChars = new ImmutableMap.Builder<TokenId, char[]>()
            .put(TokenId.SELECT, "select".toCharArray())
            .put(TokenId.FROM, "from".toCharArray())
            .put(TokenId.WHERE, "where".toCharArray())
            .put(TokenId.ORDERBY, "order".toCharArray())
            .put(TokenId.LIMIT, "limit".toCharArray())
            .build();

    /**
     * One transition: the keyword accepted in a state and the row index of the state it leads to.
     */
    @AllArgsConstructor
    @Getter
    public static class ParseState {
        private TokenId tokenId;
        private int     nextState;
    }

    // Each row is a state; its entries are the tokens accepted there and the state they lead to.
    private final static ParseState[][] fromStateMatrix = {
        {makeState(TokenId.SELECT, 1)},
        {makeState(TokenId.FROM, 2)},
        {} // Done.
    };

    /**
     * Rows are states indexed from 0, so every nextState must name an existing row. After FROM,
     * the optional sections may only follow in the order WHERE, ORDER BY, LIMIT, each at most
     * once.
     */
    private final static ParseState[][] fullStateMatrix = {
        {makeState(TokenId.SELECT, 1)},
        {makeState(TokenId.FROM, 2)},
        {makeState(TokenId.WHERE, 3), makeState(TokenId.ORDERBY, 4), makeState(TokenId.LIMIT, 5)},
        {makeState(TokenId.ORDERBY, 4), makeState(TokenId.LIMIT, 5)},
        {makeState(TokenId.LIMIT, 5)},
        {} // Done.
    };

    /**
     * Indexed by state and shared by both matrices, so it needs one entry per row of the larger
     * one. Every state from FROM onward is accepted as an end.
     */
    private final static boolean[] isEndState = {false, false, true, true, true, true};

    private static ParseState makeState(TokenId tokenId, int nextState) {
        return new ParseState(tokenId, nextState);
    }

    /**
     * Parses an ADQL query string into its distinct sections (whatever exists of SELECT, FROM, WHERE, ORDER BY, LIMIT).
     * This function will only distinguish between these sections without checking the syntax of the individual
     * sections.
     *
     * @param queryString
     * A <code>String</code> containing an ADQL query.
     *
     * @return
     * The <code>MiniParsedQuery</code> object that contains the individual sections of the ADQL string.
     */
    public static MiniParsedQuery parse(final String queryString) throws JsonProcessingException {
        AdqlTokenizer tokenizer = new AdqlTokenizer(queryString);

        final ArrayList<ImmutablePair<TokenId, Integer>> tokenPositions = parseTokenPositionsFromQueryString(tokenizer, fullStateMatrix);
        return generateParsedResultFromTokenPositions(queryString, tokenPositions);
    }

    /**
     * Returns the single token after the FROM keyword, e.g. "logs" for "select * from logs where x
     * = 1".
     */
    public static String parseFromEventType(final String queryString) throws JsonProcessingException {
        AdqlTokenizer tokenizer = new AdqlTokenizer(queryString);

        parseTokenPositionsFromQueryString(tokenizer, fromStateMatrix);

        // The parse loop stops only after advancing once past FROM, so start and current now span
        // the following token.
        int start = tokenizer.getStart();
        int end = tokenizer.getCurrent();
        return queryString.substring(start, end);
    }

    /**
     * Records the start offset of each keyword accepted by the state matrix and skips any token
     * that matches no transition. Throws IllegalArgumentException unless SELECT and then FROM were
     * found.
     */
    private static ArrayList<ImmutablePair<TokenId, Integer>> parseTokenPositionsFromQueryString(AdqlTokenizer tokenizer, ParseState[][] stateMatrix) {
        final char[] queryChars = tokenizer.getInputChars();
        final ArrayList<ImmutablePair<TokenId, Integer>> tokenPositions = new ArrayList<>(stateMatrix.length);

        int curState = 0;
        ParseState[] nextStates = stateMatrix[curState];


        // next() runs before the empty-row check, so the tokenizer still advances one token after
        // the final state is reached; parseFromEventType relies on this.
        while (tokenizer.next() && nextStates.length > 0) {
            // See if any of the next states match the current token.
            for (ParseState candidateState : nextStates) {
                TokenId tokenId = candidateState.getTokenId();
                char[] token = tokenIdToChars.get(tokenId);

                if (doesMatch(token, queryChars, tokenizer.getStart(), tokenizer.getCurrent())) {
                    tokenPositions.add(new ImmutablePair<>(tokenId, tokenizer.getStart()));
                    curState = candidateState.getNextState();
                    nextStates = stateMatrix[curState];
                    break;
                }
            }
            // No matches, but keep moving beyond the current (unrecognized) token.
        }

        // Reached when the input ends before FROM is matched.
        if (!isEndState[curState] ) {
            throw new IllegalArgumentException("Query string is not a valid ADQL string.");
        }

        // This is a defensive check, the previous check should be enough to ensure proper syntax, but it doesn't hurt
        // to double check if the position ArrayList is set up properly.
        if (tokenPositions == null ||
            tokenPositions.size() < 2 ||
            tokenPositions.get(0).getKey() != TokenId.SELECT ||
            tokenPositions.get(1).getKey() != TokenId.FROM) {
            throw new IllegalArgumentException("Query string was not parsed properly, invalid syntax.");
        }

        return tokenPositions;
    }

    /**
     * A section runs from its keyword to the next recorded keyword, and the last one runs to the
     * end of the string. For "select a from b limit 5" the offsets 0, 9 and 16 give "select a ",
     * "from b " and "limit 5".
     */
    private static MiniParsedQuery generateParsedResultFromTokenPositions(String queryString, List<ImmutablePair<TokenId, Integer>> tokenPositions) {
        MiniParsedQuery parsedResult = new MiniParsedQuery();
        parsedResult.setOriginalQuery(queryString);

        for (int i = 0; i < tokenPositions.size(); i++) {
            ImmutablePair<TokenId, Integer> tokenPosition = tokenPositions.get(i);
            TokenId tokenId = tokenPosition.getLeft();
            int start = tokenPosition.getValue();
            int end;

            if (i == tokenPositions.size() - 1) {
                end = queryString.length();
            } else {
                end = tokenPositions.get(i+1).getValue();
            }

            final String querySection = queryString.substring(start, end);

            switch(tokenId) {
                case SELECT:
                    parsedResult.setSelect(querySection);
                    break;
                case FROM:
                    parsedResult.setFrom(querySection);
                    break;
                case WHERE:
                    parsedResult.setWhere(querySection);
                    break;
                case ORDERBY:
                    parsedResult.setOrderby(querySection);
                    break;
                case LIMIT:
                    parsedResult.setLimit(querySection);
                    break;
                // Reachable only if a TokenId is added without a case here.
                default:
                    throw new IllegalArgumentException("Unexpected query string parsing.");
            }
        }
        return parsedResult;
    }

    /**
     * Checks if c2's sub-array can equal c1's array.
     *
     * @param c1
     * A char[] that contains the expected string to compare.
     *
     * @param c2
     * A char[] that contains the actual characters to compare.
     *
     * @param start
     * The start index of the actual characters in c2 to compare against c1's character array.
     *
     * @param end
     * The end index of the characters in c2 to check. Technically, this is one beyond.
     *
     * @return
     * <code>true</code> if the string we are looking for is present in c2's subarray, <code>false</code> otherwise.
     */
    private static boolean doesMatch(char[] c1, char[] c2, final int start, final int end) {
        // The length check keeps the loop inside the token and rejects tokens that only begin with
        // the keyword, such as "fromx".
        if (c1.length != end - start) {
            return false;
        }

        boolean matches = true;
        for (int j = 0; j < c1.length; j++) {
            if (c1[j] != c2[start + j]) {
                matches = false;
                break;
            }
        }

        return matches;
    }

}
