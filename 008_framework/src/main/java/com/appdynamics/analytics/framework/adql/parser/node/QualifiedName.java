package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.dto.SerializedQualifiedName;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A full qualified name path
 * e.g.
 * <p>
 * platform
 * <p>
 * platform.category
 */
@EqualsAndHashCode(of = "names")
public class QualifiedName implements Node {
    private static final Splitter SPLITTER = Splitter.on('.');
    private static final QualifiedName EMPTY = of(ImmutableList.of());
    private static final Joiner JOINER = Joiner.on('.');

    @Getter
    private final List<String> names;
    private final Supplier<String> nameAsStringSupplier = Suppliers.memoize(this::getNameAsStringInternal);

    // private constructor to prevent construction of invalid names.
    private QualifiedName(final Iterable<String> names) {
        this.names = ImmutableList.copyOf(names);
    }

    public static QualifiedName singleName(final String namePart) {
        return of(ImmutableList.of(namePart));
    }

    public static QualifiedName of(final Iterable<String> names) {
        return new QualifiedName(names);
    }

    public static QualifiedName of(final String name1, final String name2) {
        return of(ImmutableList.of(name1, name2));
    }

    public static QualifiedName of(final String name1, final String name2, final String name3) {
        return of(ImmutableList.of(name1, name2, name3));
    }

    public static QualifiedName fromDotDelimitedString(final String nameWithNoDotsInNames) {
        return of(SPLITTER.split(nameWithNoDotsInNames));
    }

    public static QualifiedName empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    /**
     * Returns name path as a delimited string separated by dots.
     */
    public String getNameAsString() {
        return nameAsStringSupplier.get();
    }

    private String getNameAsStringInternal() {
        return JOINER.join(names);
    }

    public QualifiedName addNamePart(final String namePart) {
        return of(ImmutableList.<String>builder()
                .addAll(names)
                .add(namePart)
                .build());
    }

    public QualifiedName add(QualifiedName toAppend) {
        return of(Iterables.concat(names, toAppend.names));
    }

    public int numNameParts() {
        return names.size();
    }

    /**
     * Returns the parent path if it's a multipath, or empty otherwise.
     */
    public QualifiedName parentPath() {
        if (hasMultiplePaths()) {
            return of(names.subList(0, names.size() - 1));
        } else {
            return empty();
        }
    }

    public QualifiedName subList(int index) {
        return subList(index, names.size());
    }

    /**
     * Returns a sublist of name parts.
     *
     * @param startInclusive the starting position to include in the new qualified name object.
     * @param endExclusive the ending position of the new qualified name object - this position is not included in the result.
     */
    public QualifiedName subList(int startInclusive, int endExclusive) {
        try {
            return new QualifiedName(names.subList(startInclusive, endExclusive));
        }
        catch (IndexOutOfBoundsException exception) {
            throw new ADQLIllegalStateException("Illegal sublist bounds", exception);
        }
    }

    /**
     * Returns true if this name starts with the given prefix.
     *
     * @param other the potential prefix of this name.
     * @return true if this name starts with the given prefix, false otherwise.
     */
    public boolean startsWith(QualifiedName other) {
        if (other.numNameParts() > numNameParts()) {
            return false;
        }

        for (int i = 0; i < other.numNameParts(); ++i) {
            if (!other.names.get(i).equals(names.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if this qualified name is a sibling of the given name (i.e. has the same parent path), else false.
     */
    public boolean isSibling(QualifiedName other) {
        if (!this.isEmpty() && !other.isEmpty()) {
            return other.parentPath().equals(this.parentPath());
        }
        return this.isEmpty() && other.isEmpty();
    }

    /**
     * Returns the first name part, or an empty name path if the name is empty.
     */
    public QualifiedName getFirst() {
        if (isEmpty()) {
            return empty();
        }
        return subList(0, 1);
    }

    /**
     * Returns the last name part, or an empty name path if the name is empty.
     */
    public QualifiedName getLast() {
        if (isEmpty()) {
            return empty();
        }
        return subList(names.size() - 1);
    }

    public boolean hasMultiplePaths() {
        return numNameParts() > 1;
    }

    public SerializedQualifiedName toSerializedQualifiedName() {
        return new SerializedQualifiedName(names);
    }

    public static QualifiedName from(SerializedQualifiedName serializedQualifiedName) {
        return of(serializedQualifiedName.getNames());
    }

    @Override
    public String toString() {
        return getNameAsString();
    }
}
