/*
 * Represents a dot-separated field path as an immutable list of non-empty segment names plus their
 * joined string. Every factory funnels into the private constructor, which splits, trims and
 * validates the input and throws ADDLInvalidArgumentException for null, empty or malformed paths.
 * Equality and hashing use only the joined string, so paths built from different argument shapes
 * that join to the same value are equal. Parent lookup is computed lazily and cached, and the
 * navigation helpers all read the segment list.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@EqualsAndHashCode(of = "fieldPathValue")
public class FieldPath {
    private static final Splitter PATH_SPLITTER = Splitter.on('.');
    private static final Joiner PATH_JOINER = Joiner.on('.');
    private static final CharMatcher PATH_DELIMITER_MATCHER = CharMatcher.is('.');

    String fieldPathValue;
    List<String> splitFieldNames;
    /**
     * Computed on first call and cached; "a.b.c" yields "a.b", while a single-segment path yields
     * absent.
     */
    private final Supplier<Optional<FieldPath>> parentFieldPath = Suppliers.memoize(new Supplier<Optional<FieldPath>>() {
        @Override
        public Optional<FieldPath> get() {
            if (!isHierarchical()) {
                return Optional.<FieldPath>absent();
            }
            return Optional.of(FieldPath.of(getParentFields()));
        }
    });

    /**
     * Validates the raw string before any trimming, so "a." or ".a" throws here, unlike the same
     * text passed through the varargs or list forms.
     */
    public static FieldPath of(String fieldPath) {
        return of(getValidFieldPathList(fieldPath));
    }

    public static FieldPath of(String... fieldPaths) {
        return of(Arrays.asList(fieldPaths));
    }

    public static FieldPath of(List<String> fieldPaths) {
        return new FieldPath(fieldPaths);
    }

    private FieldPath(List<String> fieldPaths) {
        this.splitFieldNames = buildFieldPath(fieldPaths);
        this.fieldPathValue = PATH_JOINER.join(splitFieldNames);
    }

    /**
     * Null or empty elements are skipped, and each remaining element has outer dots trimmed before
     * splitting, so ("a.", "b.c") becomes [a, b, c]. An inner empty segment such as "a..b" still
     * throws, and so does input where every element was skipped.
     */
    private static List<String> buildFieldPath(List<String> fieldPaths) {
        validateFieldPathNotNull(fieldPaths);
        ImmutableList.Builder<String> fieldPathBuilder = ImmutableList.builder();
        for (String fieldPath : fieldPaths) {
            if (Strings.isNullOrEmpty(fieldPath)) {
                continue;
            }
            String trimmedPath = PATH_DELIMITER_MATCHER.trimFrom(fieldPath);
            fieldPathBuilder.addAll(getValidFieldPathList(trimmedPath));
        }
        List<String> splitFieldPath = fieldPathBuilder.build();
        validateFieldPathNotEmpty(splitFieldPath);
        return splitFieldPath;
    }

    public static String getFullFieldName(String... fieldPaths) {
        return of(fieldPaths).getFieldPathValue();
    }

    private static List<String> getValidFieldPathList(String fieldPath) {
        validateFieldPathNotNullOrEmpty(fieldPath);
        List<String> splitPath = PATH_SPLITTER.splitToList(fieldPath);
        // Splitting keeps empty strings, so any doubled, leading or trailing dot shows up here as
        // "".
        if (splitPath.contains("")) {
            throw new ADDLInvalidArgumentException(String.format("Invalid fieldPath [%s]", fieldPath));
        }
        return splitPath;
    }

    private static void validateFieldPathNotNullOrEmpty(String fieldPath) {
        if (Strings.isNullOrEmpty(fieldPath)) {
            throwInvalidFieldPathException();
        }
    }

    private static void validateFieldPathNotNull(List<String> splitFieldNames) {
        if (splitFieldNames == null) {
            throwInvalidFieldPathException();
        }
    }

    private static void validateFieldPathNotEmpty(List<String> splitFieldNames) {
        if (splitFieldNames.isEmpty()) {
            throwInvalidFieldPathException();
        }
    }

    private static void throwInvalidFieldPathException() {
        throw new ADDLInvalidArgumentException("Can't create field path with null or empty value");
    }

    @Override
    public String toString() {
        return getFieldPathValue();
    }

    int getSplitFieldNamesSize() {
        return splitFieldNames.size();
    }

    String getSplitFieldName(int i) {
        return splitFieldNames.get(i);
    }

    public boolean isHierarchical() {
        return getSplitFieldNamesSize() > 1;
    }

    String getTopLevelFieldName() {
        return getSplitFieldName(0);
    }

    public String getTerminalFieldName() {
        return getSplitFieldName(getSplitFieldNamesSize() - 1);
    }

    /**
     * Later calls return the same cached Optional instead of building a new parent.
     */
    public Optional<FieldPath> getParentFieldPath() {
        return parentFieldPath.get();
    }

    public boolean isSibling(FieldPath fieldPath) {
        // Compares parent segment lists, so any two single-segment paths count as siblings because
        // both parents are empty, and a null argument gives false.
        return fieldPath != null && getParentFields().equals(fieldPath.getParentFields());
    }

    /**
     * Returns a view of the immutable segment list without the last name, and it is empty for a
     * single-segment path.
     */
    List<String> getParentFields() {
        return splitFieldNames.subList(0, getSplitFieldNamesSize() - 1);
    }
}
