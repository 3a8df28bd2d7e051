/*
 * Orders qualified names part by part, ignoring case, through one shared stateless instance. Parts
 * are compared left to right with String.CASE_INSENSITIVE_ORDER, and the first difference decides.
 * If one name is a prefix of the other, the shorter one sorts first, so a.b comes before a.B.c.
 * Nulls sort before any name.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

public class CaseInsensitiveQualifiedNameComparator implements Comparator<QualifiedName>, Serializable {

    private static final CaseInsensitiveQualifiedNameComparator INSTANCE =
        new CaseInsensitiveQualifiedNameComparator();

    public static Comparator<QualifiedName> get() {
        return INSTANCE;
    }

    @Override
    public int compare(QualifiedName left, QualifiedName right) {
        if (left == null || right == null) {
            return compareAtLeastOneIsNull(left, right);
        }

        Iterator<String> leftNames = left.getNames().iterator();
        Iterator<String> rightNames = right.getNames().iterator();

        // Compare all like components
        while (leftNames.hasNext() && rightNames.hasNext()) {
            // A difference only in case, such as Foo against foo, gives 0 here, so the loop moves
            // on to the next part.
            int comparison = String.CASE_INSENSITIVE_ORDER.compare(
                leftNames.next(),
                rightNames.next());

            if (comparison != 0) {
                return comparison;
            }
        }

        // At least one is exhausted

        if (!leftNames.hasNext() && !rightNames.hasNext()) {
            // both exhausted - equal
            return 0;
        }
        else {
            // Longer path comes later
            return leftNames.hasNext() ? 1 : -1;
        }
    }

    /**
     * Nulls come first. (null, x) gives -1, (x, null) gives 1, and two nulls are equal.
     */
    private static int compareAtLeastOneIsNull(QualifiedName left, QualifiedName right) {
        if (left == null && right == null) {
            return 0;
        }

        return (left == null) ? -1 : 1;
    }

    // Purposefully private to force singleton accessor
    private CaseInsensitiveQualifiedNameComparator() {

    }
}
