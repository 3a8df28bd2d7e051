package com.appdynamics.analytics.shared.rest.client.adql;

/**
 * A lightweight tokenizer for ADQL queries. It does not do a full parse of the ADQL, but just a quick
 * split of the (lowercased) input into tokens.
 */

public class AdqlTokenizer {
    /*
        The algorithm is pretty straightforward. It just tokenizes the string based on the delimiters.
        It also handles values in quotes to not split them into tokens. So a query like
            select * from user where name = "foo bar" will be processed as
            select, *, from, user, where, name, =, "foo bar"
     */

    private char[] inputChars;
    /**
     * The latest token is the half-open range [start, current) of inputChars, which callers read
     * through the getters.
     */
    private int start = 0;
    private int current = 0;
    private char lastchar = 0;
    private int maxPosition;

    private static final char[] delimiters = {' ', '\t', '\n', '\r', '\f'};
    private static final char[] quoteChars = {'\'', '"', '`'};
    /**
     * isInQuote is kept across next() calls. An unclosed quote therefore makes the rest of the
     * input a single token.
     */
    private boolean isInQuote = false;
    private char curQuoteChar;



    public AdqlTokenizer(String adqlQuery) {

        this.inputChars = adqlQuery.toCharArray();
        // Lowercases in place once, so tokens can be compared directly with the lowercase
        // constants. Quoted values are lowercased too ("Foo" becomes "foo"), and only ASCII A-Z is
        // changed.
        convertLowerCaseCharArray(this.inputChars);

        maxPosition = adqlQuery.length();

    }

    /**
     * Converts all the uppercase ASCII alphabets in the char array to lowercase, in place.
     * @param wordChars The chars to convert.
     */

    private void convertLowerCaseCharArray(char[] wordChars) {
        for (int i=0; i< wordChars.length; i++)
        {
            char currentChar = wordChars[i];
            if ((currentChar >= 'A') && (currentChar <= 'Z'))
            {
                wordChars[i] = (char)((currentChar - 'A') + 'a');
            }
        }
    }

    /**
     * From a given position in input char[], skip all the delimiters each of which are single char tokens.
     *
     * @param startPos The position in input char[]
     * @return Position in input char[] where the processing should commence.
     */
    private int skipDelimiters(int startPos) {
        int position = startPos;
        while(position < maxPosition) {
            char c = inputChars[position];
            if(!isDelimiter(c)) {
                break;
            }
            position++;
        }

        return position;
    }

    /**
     * The main scan method which goes through the input char array starting from the startPos.
     *
     * @param startPos Start position in the input char array from where the processing is to start.
     * @return Position in input char array where the processing has stopped, i.e. the first delimiter
     *         outside of quotes, or the end of the input.
     */
    private int scanToken(int startPos) {

        int position = startPos;
        while(position < maxPosition) {
            char c = inputChars[position];
            if(isInQuote) {
                // A quote char right after a backslash does not close the quote, so "a\"b" stays
                // one quoted value.
                if(c == curQuoteChar && lastchar != '\\') {
                    isInQuote = false;
                }
            } else {
                // A quote can open anywhere in a token, so name="foo bar" is one token, quotes
                // included.
                if(isQuoteChar(c)) {
                    isInQuote = true;
                    curQuoteChar = c;
                } else if(isDelimiter(c)) {
                    // The delimiter is not consumed here; the next call to next() skips it.
                    break;
                }
            }
            lastchar = c;
            position += 1;
        }
        return position;
    }

    /**
     * Checks if the current char is a 'delimiter'
     *
     * @param c The char to check.
     * @return true if the char is a delimiter.
     */
    private boolean isDelimiter(char c) {
        for(int i=0; i<delimiters.length; i++) {
            if(delimiters[i] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if current char is a quote character
     *
     * @param c The char to check.
     * @return true if the char is a quote character.
     */
    private boolean isQuoteChar(char c) {
        for(int i=0; i<quoteChars.length; i++) {
            if(quoteChars[i] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call to just move to the next token.
     *
     * @return false if there are no more tokens.
     */
    public boolean next() {
        current = skipDelimiters(current);
        // Empty or all-whitespace input returns false on the first call.
        if(current >= maxPosition) {
            return false;
        }
        start = current;
        // For "select  *", the first call gives start 0 and current 6. The second skips to 8 and
        // gives start 8 and current 9.
        current = scanToken(current);
        return true;
    }

    public char[] getInputChars() {
        return inputChars;
    }

    public int getStart() {
        return start;
    }

    public int getCurrent() {
        return current;
    }


}
