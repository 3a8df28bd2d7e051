/*
 * Chooses how two qualified names are compared when they are used as lookup keys, with each
 * constant supplying its own isEqual.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.CaseInsensitiveQualifiedNameComparator;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

import java.util.Comparator;
import java.util.Objects;

/**
 * Lookup strategy for qualified name keys
 */
public enum LookupStrategy {
    CASE_SENSITIVE {
        @Override
        public final boolean isEqual(QualifiedName left, QualifiedName right) {
            // Two nulls count as equal; otherwise QualifiedName's own equals decides.
            return Objects.equals(left, right);
        }
    },
    CASE_INSENSITIVE {
        @Override
        public final boolean isEqual(QualifiedName left, QualifiedName right) {
            // Names match when the shared case-insensitive comparator orders them as equal, so
            // names that differ only in letter case match.
            Comparator<QualifiedName> comparator = CaseInsensitiveQualifiedNameComparator.get();
            return comparator.compare(left, right) == 0;
        }
    };

    public abstract boolean isEqual(QualifiedName left, QualifiedName right);
}
