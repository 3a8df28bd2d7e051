/*
 * Holds an event schema as a set of top-level FieldMetadata roots and resolves dotted field paths
 * by descending through children. The package-private addField, deleteField and renameField apply
 * schema changes: each runs the injected validator, then looks up the target case-sensitively and
 * edits the tree. addField may instead skip a duplicate silently when the duplicate policy does
 * not throw. Top-level roots are keyed by their lowercased name, so case-insensitive and
 * case-sensitive lookups share one index, while nested fields live in their parent's child list.
 */
package com.appdynamics.analytics.framework.addl;

import static com.appdynamics.analytics.framework.addl.LookupStrategy.CASE_INSENSITIVE;
import static com.appdynamics.analytics.framework.addl.LookupStrategy.CASE_SENSITIVE;

import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changevalidator.EventValidatorSupplier;
import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.FieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.addl.policies.DuplicateAddFieldPolicy;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldMetadataTree {
    private static final Logger log = LoggerFactory.getLogger(FieldMetadataTree.class);

    /**
     * Keyed by the lowercased name. It is a multimap so that "Foo" and "foo" can coexist under the
     * key "foo" in insertion order, with the lookup strategy choosing among them.
     */
    private final Multimap<QualifiedName, FieldMetadata> topLevelFields = LinkedListMultimap.create();

    private final DuplicateAddFieldPolicy duplicateAddFieldPolicy;
    private final FieldMetadataTreeChangeValidator fieldMetadataTreeChangeValidator;

    public static FieldMetadataTree of() {
        // By default, duplicate adds throw and the enabled validator applies.
        return new FieldMetadataTree(DuplicateAddFieldPolicy.EXCEPTION, EventValidatorSupplier.ENABLED.getFieldMetadataTreeChangeValidator());
    }

    public static FieldMetadataTree of(DuplicateAddFieldPolicy duplicateAddFieldPolicy, FieldMetadataTreeChangeValidator fieldMetadataTreeChangeValidator) {
        return new FieldMetadataTree(duplicateAddFieldPolicy, fieldMetadataTreeChangeValidator);
    }

    /**
     * Does the field metadata tree contain the specified fieldPath.
     *
     * @param fieldPath
     *   the full path to search for in the field metadata tree (e.g. "topLevel" or "nestedOuter.nestedInner")
     *
     * @param lookupStrategy
     *   {@link LookupStrategy#CASE_SENSITIVE}
     *   {@link LookupStrategy#CASE_INSENSITIVE}
     *
     * @return
     *   true if the fieldPath exists in the field metadata tree, false otherwise
     */
    public boolean containsFieldPath(final QualifiedName fieldPath, final LookupStrategy lookupStrategy) {
        return getFieldMetadata(fieldPath, lookupStrategy).isPresent();
    }

    /**
     * Resolves the parent path, then asks that field for a child by a single name; a missing
     * parent gives false.
     */
    boolean containsFieldPath(final QualifiedName parentFieldPath, final QualifiedName childFieldName, final LookupStrategy lookupStrategy) {
        final Optional<FieldMetadata> fieldMetadataOptional = getFieldMetadata(parentFieldPath, lookupStrategy);
        if (fieldMetadataOptional.isPresent()) {
            FieldMetadata fieldMetadata = fieldMetadataOptional.get();

            return fieldMetadata.getChildFieldMetadata(childFieldName, lookupStrategy).isPresent();
        }
        return false;
    }

    /**
     * If given fieldPath exists in currentFieldMetadataTree (looked up case insensitively), checks if retrieved
     * {@link FieldMetadata} has any children
     *
     * @param fieldPath Field name (e.g. "topLevel" or "nestedOuter.nestedInner")
     * @return true if the field has children
     * @throws ADDLInvalidArgumentException if the field is not found
     */
    public boolean isParent(final QualifiedName fieldPath) {
        // Lookup is case-insensitive, so "FOO.bar" finds "foo.bar". An unknown path throws instead
        // of returning false.
        FieldMetadata fieldMetadata = getFieldMetadata(fieldPath, CASE_INSENSITIVE).orElseThrow(() -> new ADDLInvalidArgumentException(String.format("Field [%s] not found in schema", fieldPath)));
        return fieldMetadata.hasChildren();
    }

    List<FieldMetadata> getTopLevelFieldsMetadata() {
        // Returns a snapshot copy in insertion order; later changes to the tree are not reflected
        // in it.
        return ImmutableList.copyOf(topLevelFields.values());
    }

    public Optional<FieldMetadata> getFieldMetadata(final QualifiedName qualifiedName,
                                                     final LookupStrategy lookupStrategy) {
        // A null path gives empty rather than throwing.
        if(qualifiedName == null) {
            return Optional.empty();
        }

        // Check top level first
        Optional<FieldMetadata> currentMetadata = getTopLevelFieldMetadata(qualifiedName.getFirst(), lookupStrategy);

        // Iterate on each child metadata until we can't find one
        int i = 1;
        // Each step takes one name part. For a.b.c, the top-level lookup finds a, then subList(1,
        // 2) gives b and subList(2, 3) gives c, since i++ passes the old index before advancing.
        // The first missing part ends the loop with empty.
        while(currentMetadata.isPresent() && i < qualifiedName.numNameParts()) {
            currentMetadata = currentMetadata.get().getChildFieldMetadata(qualifiedName.subList(i++, i),
                    lookupStrategy);
        }

        return currentMetadata;
    }

    private Optional<FieldMetadata> getTopLevelFieldMetadata(final QualifiedName topLevelField, final LookupStrategy lookupStrategy) {
        // The lowercased key narrows the search to every case variant of the name, and the
        // strategy then chooses among them, so CASE_INSENSITIVE returns the earliest-added
        // variant.
        Collection<FieldMetadata> fieldMetadataList = topLevelFields.get(toLowerCase(topLevelField));

        if (fieldMetadataList == null) {
            return Optional.empty();
        }

        return fieldMetadataList
                .stream()
                .filter(fieldMetadata -> {
                    return lookupStrategy.isEqual(fieldMetadata.qualifiedNamePart(), topLevelField);
                })
                .findFirst();
    }

    void addField(AddFieldSchemaChange addFieldSchemaChange) {
        // The ignore check runs before validation, so a tolerated duplicate is not rejected by the
        // validator.
        if (shouldIgnoreAddedField(addFieldSchemaChange)) {
            log.warn("Ignoring field [{}] as duplicate case insensitive field is already present", addFieldSchemaChange.getFieldPath());
            return;
        }

        fieldMetadataTreeChangeValidator.validate(addFieldSchemaChange, this);

        // getParentFieldPath is a Guava Optional. An absent parent becomes null, which
        // getFieldMetadata maps to empty, so the field is added at top level. A parent path that
        // does not resolve also ends at top level.
        Optional<FieldMetadata> parentFieldMetadataOptional = getFieldMetadata(addFieldSchemaChange.getParentFieldPath().orNull(), CASE_SENSITIVE);

        FieldMetadata childFieldMetadata = FieldMetadata
                .Builder
                .newBuilder()
                .setFieldName(addFieldSchemaChange.getAddedFieldName())
                .setFieldType(addFieldSchemaChange.getEventFieldType())
                .setParent(parentFieldMetadataOptional.orElse(null))
                .setAttributes(addFieldSchemaChange.getAttributes())
                .build();

        if (parentFieldMetadataOptional.isPresent()) {
            parentFieldMetadataOptional.get().addChildFieldMetadata(childFieldMetadata);
        } else {
            addTopLevelField(childFieldMetadata);
        }
    }

    private void addTopLevelField(FieldMetadata fieldMetadata) {
        // The duplicate check is case-sensitive: adding "foo" beside "Foo" succeeds and both share
        // the key "foo", while a second "Foo" throws.
        if (!getFieldMetadata(fieldMetadata.qualifiedNamePart(), CASE_SENSITIVE).isPresent()) {
            topLevelFields.put(toLowerCase(fieldMetadata.qualifiedNamePart()), fieldMetadata);
        } else {
            throw new ADDLInvalidArgumentException(String.format("Field named [%s] already exists in schema. Can't add duplicate field", fieldMetadata.getFieldName()));
        }
    }

    private boolean shouldIgnoreAddedField(final AddFieldSchemaChange addFieldSchemaChange) {
        // Only a non-throwing policy ignores duplicates, and only exact case-sensitive matches.
        // With the throwing policy, the duplicate goes on to the validator and to
        // addTopLevelField.
        if (!duplicateAddFieldPolicy.isThrowException()) {
            if(addFieldSchemaChange.getParentFieldPath().isPresent()) {
                // For a nested path, the parent is resolved and its child is checked by the last
                // name part.
                return schemaContainsField(addFieldSchemaChange.getParentFieldPath().get(),
                        addFieldSchemaChange.getFieldPath().getLast());
            }
            return schemaContainsField(addFieldSchemaChange.getFieldPath());
        }

        return false;
    }

    private boolean schemaContainsField(final QualifiedName parentFieldPath, final QualifiedName childFieldName) {
        return containsFieldPath(parentFieldPath, childFieldName, CASE_SENSITIVE);
    }

    private boolean schemaContainsField(final QualifiedName fieldPath) {
        return containsFieldPath(fieldPath, CASE_SENSITIVE);
    }

    void deleteField(DeleteFieldSchemaChange deleteFieldSchemaChange) {
        fieldMetadataTreeChangeValidator.validate(deleteFieldSchemaChange, this);
        // The validator runs first; a lookup miss after it only logs and returns.
        Optional<FieldMetadata> fieldMetadataOptional = getFieldMetadata(deleteFieldSchemaChange.getFieldPath(), CASE_SENSITIVE);
        if (!fieldMetadataOptional.isPresent()) {
            log.warn(
                    "Failed to find field metadata for deleting [{}] even though field should have been found",
                    deleteFieldSchemaChange.getFieldPath());
            return;
        }

        FieldMetadata fieldMetadata = fieldMetadataOptional.get();
        QualifiedName fieldName = fieldMetadata.qualifiedNamePart();

        // Top-level fields are removed from the keyed index; nested ones are removed from their
        // parent's child list by exact name.
        if (fieldMetadata.isTopLevelField()) {
            deleteTopLevelField(fieldName);
        } else {
            fieldMetadata.getParent().deleteChildFieldMetadata(fieldName);
        }
    }

    private void deleteTopLevelField(QualifiedName fieldName) {
        // Re-resolving by exact name picks the right variant when several share the lowercased
        // key. Multimap.remove then removes that one entry, or nothing if no match was found.
        FieldMetadata fieldMetadata = getFieldMetadata(fieldName, CASE_SENSITIVE).orElse(null);
        topLevelFields.remove(toLowerCase(fieldName), fieldMetadata);
    }

    void renameField(RenameFieldSchemaChange renameFieldSchemaChange) {
        fieldMetadataTreeChangeValidator.validate(renameFieldSchemaChange, this);

        final QualifiedName oldFieldPath = renameFieldSchemaChange.getOldFieldPath();
        final QualifiedName newFieldPath = renameFieldSchemaChange.getNewFieldPath();

        Optional<FieldMetadata> fieldMetadataOptional = getFieldMetadata(oldFieldPath, CASE_SENSITIVE);
        if (!fieldMetadataOptional.isPresent()) {
            log.warn(
                    "Failed to find field metadata for rename from [{}] --> [{}] even though field [{}] should have been found",
                    oldFieldPath, newFieldPath, oldFieldPath);
            return;
        }

        FieldMetadata fieldMetadata = fieldMetadataOptional.get();
        // A top-level rename rebuilds the entry because the index key comes from the name;
        // renaming in place would leave it under the old key. The copy shares the original's
        // children, whose parent links still point to the original object.
        if (fieldMetadata.isTopLevelField()) {
            FieldMetadata fieldMetadataCopied = fieldMetadata.toBuilder().build();

            fieldMetadataCopied.renameFieldName(newFieldPath.getLast());

            // Deleting before adding means the duplicate check in addTopLevelField does not see
            // the old entry, so renaming a field to its own name does not throw.
            deleteTopLevelField(renameFieldSchemaChange.getOldFieldPath());
            addTopLevelField(fieldMetadataCopied);
        } else {
            // Nested fields sit in a plain list, so renaming in place is enough.
            fieldMetadata.renameFieldName(newFieldPath.getLast());
        }

    }

    /**
     * Locale.US keeps case folding the same under any default locale. Each part is lowered
     * separately, so Foo.Bar becomes foo.bar.
     */
    private static QualifiedName toLowerCase(final QualifiedName name) {
        List<String> lowerCaseNames = name
                .getNames()
                .stream()
                .map(namePart -> namePart.toLowerCase(Locale.US))
                .collect(Collectors.toList());

        return QualifiedName.of(lowerCaseNames);
    }

    /**
     * Private, so instances come only from the of factories.
     */
    private FieldMetadataTree(DuplicateAddFieldPolicy duplicateAddFieldPolicy, FieldMetadataTreeChangeValidator fieldMetadataTreeChangeValidator) {
        this.duplicateAddFieldPolicy = duplicateAddFieldPolicy;
        this.fieldMetadataTreeChangeValidator = fieldMetadataTreeChangeValidator;
    }
}
