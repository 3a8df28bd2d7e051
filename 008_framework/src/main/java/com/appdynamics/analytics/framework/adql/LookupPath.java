/*
 * Immutable slash-joined path that also carries a current nesting level and a last bucket field.
 * newBucketPath appends components and replaces the nesting level and bucket field, while
 * newLeafPath appends and keeps them. Equality and hashing use only the rendered string, where
 * dots become hyphens, so the nesting level and bucket field are ignored.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

public class LookupPath {
    public static final LookupPath EMPTY = new LookupPath("", null, ConstantReference.forNull());

    private static final String DELIMITER = "/";
    /**
     * skipNulls drops null components, but empty strings are kept, so ("a", "", "b") joins to
     * a//b.
     */
    private static final Joiner JOINER = Joiner.on(DELIMITER).skipNulls();

    private final String path;
    private final String currentNestingLevel;
    private final ValueReference lastBucketField;

    private LookupPath(String path, String currentNestingLevel, ValueReference lastBucketField) {
        this.path = path;
        this.currentNestingLevel = currentNestingLevel;
        this.lastBucketField = lastBucketField;
    }

    public LookupPath newBucketPath(String currentNestingLevel, ValueReference lastBucketField, String... newPath) {
        // Joins the new components first, then appends the result to the existing path; for
        // example, path a plus ("b", "c") gives a/b/c.
        return new LookupPath(joinPathComponents(path, joinPathComponents(newPath)),
                currentNestingLevel, lastBucketField);
    }

    public static LookupPath of(String... pathComponents) {
        return new LookupPath(joinPathComponents(pathComponents), EMPTY.currentNestingLevel, EMPTY.lastBucketField);
    }

    private static String joinPathComponents(String... components) {
        return JOINER.join(components);
    }

    public LookupPath newLeafPath(String newComponent) {
        if (Strings.isNullOrEmpty(newComponent)) {
            // A null or empty component returns this instance unchanged, avoiding a trailing
            // slash.
            return this;
        }

        // Joins onto stringValue rather than the raw path, so dots already in the path become
        // hyphens in the stored path: a.b extended with c gives a-b/c.
        return new LookupPath(joinPathComponents(stringValue(), newComponent), currentNestingLevel, lastBucketField);
    }

    public LookupPath newLeafPath(String... newComponents) {
        return newLeafPath(joinPathComponents(newComponents));
    }

    /**
     * Appends the distinct count suffix to this path.
     * @return new {@link LookupPath}
     */
    public LookupPath withCountSuffix() {
        return newLeafPath("_distinctcount");
    }

    public boolean isAllCount() {
        // Matches the suffix appended by withCountSuffix, so the two strings must stay identical.
        return stringValue().endsWith("_distinctcount");
    }

    public boolean isEmpty() {
        return Strings.isNullOrEmpty(stringValue());
    }

    public String stringValue() {
        // Dots become hyphens, so a.b/c renders as a-b/c.
        return path.replace('.', '-');
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Compares rendered strings, so the paths a.b and a-b are equal.
        if (other != null && getClass() == other.getClass()) {
            return stringValue().equals(((LookupPath) other).stringValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return stringValue().hashCode();
    }

    @Override
    public String toString() {
        return "LookupPath(path=" + path + ", currentNestingLevel=" + getCurrentNestingLevel() + ", lastBucketField="
                + getLastBucketField() + ")";
    }

    public String getCurrentNestingLevel() {
        return currentNestingLevel;
    }

    public ValueReference getLastBucketField() {
        return lastBucketField;
    }
}
