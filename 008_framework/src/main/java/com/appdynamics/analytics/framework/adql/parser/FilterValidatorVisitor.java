/*
 * Walks a parsed filter tree and rejects regular-expression filters whose pattern starts with a
 * regex metacharacter. AND, OR and NOT nodes recurse into their children, so a regexp filter
 * anywhere beneath them is reached. Every other node kind, nested filters included, is accepted
 * without inspection, and none of its children are visited. The visitor returns no value: failure
 * is signalled only by ADQLParsingException, and validateRegexpTerm is static so a single term can
 * be checked without a tree.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;

public class FilterValidatorVisitor implements FilterVisitor<Void> {

    /**
     * Number of leading characters of a regexp term that must contain no metacharacters.
     */
    private static final int FORBIDDEN_PREFIX_LENGTH_REGEXP = 3;
    /**
     * Allows word characters plus the two-character escapes backslash-dot and backslash-bracket,
     * repeated one or more times across the whole prefix.
     */
    private static final String REGEXP_PATTERN = "^(\\w|\\\\\\.|\\\\\\[)+$";

    @Override
    public Void visit(CompareFilter filter) {
        return null;
    }

    @Override
    public Void visit(ExistsFilter filter) {
        return null;
    }

    @Override
    public Void visit(OrFilter filter) {
        filter.getLeft().accept(this);
        filter.getRight().accept(this);
        return null;
    }

    @Override
    public Void visit(RangeFilter filter) {
        return null;
    }

    @Override
    public Void visit(NotFilter filter) {
        filter.getFilter().accept(this);
        return null;
    }

    @Override
    public Void visit(AndFilter filter) {
        filter.getLeft().accept(this);
        filter.getRight().accept(this);

        return null;
    }

    @Override
    public Void visit(LikeFilter filter) {
        return null;
    }

    @Override
    public Void visit(ListFilter filter) {
        return null;
    }

    @Override
    public Void visit(RegExpFilter filter) {
        validateRegexpTerm(filter.getRegexp());
        return null;
    }

    @Override
    public Void visit(NestedFilter filter) {
        return null;
    }

    public static void  validateRegexpTerm(final String regexpTerm) {
        // Only the first three characters are tested, or the whole term if it is shorter. Example:
        // "ab.*" gives the prefix "ab.", which fails on the dot, while "abc.*" gives "abc" and
        // passes. An empty term gives an empty prefix, which the one-or-more pattern rejects.
        int minPrefixLength = Math.min(regexpTerm.length(), FORBIDDEN_PREFIX_LENGTH_REGEXP);
        String prefix = regexpTerm.substring(0, minPrefixLength);

        if (!prefix.matches(REGEXP_PATTERN)) {
            throw new ADQLParsingException(String.format("Query filter [%s] has a regex character within first [%d] characters which is not allowed. Please add additional prefixes",
                    regexpTerm, FORBIDDEN_PREFIX_LENGTH_REGEXP));
        }
    }
}
