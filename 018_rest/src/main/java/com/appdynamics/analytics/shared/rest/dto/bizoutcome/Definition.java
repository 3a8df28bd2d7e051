/*
 * Holds a business-outcome definition (name, milestones, derived fields and user-experience
 * settings) read from JSON, and validates the cross-field rules that the bean annotations cannot
 * express. validate runs its checks in a fixed order: the name pattern, milestone name uniqueness,
 * depth ordering, filter collisions, a single key-field name and type, field-name collisions
 * across milestones and derived fields, then the derived-field expressions and forward-only
 * references. Each check builds its own violation on the shared ConstraintValidatorContext and
 * disables the default one. A failed check never stops the later ones, so one call reports every
 * problem. The package-visible static helpers isValidName and checkNameIsNotReserved apply the
 * same naming rules to any name and path.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Expression;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@ManualValidated
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class Definition implements ManualValidateable
{
    private static final String DEFINITION = "definition";
    /**
     * These constants are property-node names used to place violations. PATH_JOINER joins parts
     * with dots, so derived field 2 yields the path derivedFields[2].expression.
     */
    static final String NAME = "name";
    static final String MILESTONES = "milestones";
    static final String MILESTONE = "milestone";
    static final String SOURCE = "source";
    static final String FIELDS = "fields";
    static final String TO = "to";
    static final String FIELD_TYPE = "fieldType";
    static final String DERIVED_FIELDS = "derivedFields";
    static final Joiner PATH_JOINER = Joiner.on(".");

    /**
     * These private node names are used only inside this class.
     */
    private static final String OPERATOR = "operator";
    private static final String EXPRESSION = "expression";
    private static final String EXPRESSION_TYPE = "type";
    private static final String DEPTH = "depth";

    /**
     * String.matches tests the whole string, so a name must start with a letter or underscore and
     * continue with letters, digits or underscores. For example "order_2" passes, while "2order"
     * and "order-id" fail.
     */
    public static final String VALID_NAME_PATTERN = "[a-zA-Z_][a-zA-Z0-9_]*";

    /**
     * Following names are reserved (compared case-insensitively).
     */
    private static final Set<String> RESERVED_NAMES = ImmutableSet.of(
            "eventTimestamp", "pickupTimestamp",
            "totalTime", "userExperience", "completed");

    /**
     * Null and empty names give the same message. validate's pattern check skips empty names, so
     * they are not reported twice.
     */
    @NotNull(message = "Definition name must be specified.")
    @Size(min = 1, message = "Definition name must be specified.")
    private String name;

    private long createdBy;
    private long lastModifiedBy;
    private String description;
    private DefinitionState state;

    @NotNull(message = "There must be at least two milestones.")
    @Size(min = 2, message = "There must be at least two milestones.")
    @Valid
    private List<Milestone> milestones;

    // can be null or empty
    @Valid
    private List<DerivedField> derivedFields;

    /**
     * This field is required, but validate never inspects it and relies on cascaded validation.
     */
    @NotNull(message = "User Experience configurations must be specified.")
    @Valid
    private UserExperienceConfig userExperienceConfig;


    /**
     * Validates the definition name, the milestones (names, order, filters, key fields, field names)
     * and the derived fields (expressions and the fields they refer to). Each problem found is
     * reported as a constraint violation.
     *
     * @param context
     * @return true if the definition is valid, false otherwise
     */
    @Override
    public boolean validate(final ConstraintValidatorContext context)
    {
        // valid starts true and is only ever set to false, so every check runs even after an
        // earlier one fails.
        boolean valid = true;

        if (!isValidName(context, name, NAME, DEFINITION)) {
            valid = false;
        }

        // All milestone checks are skipped when the list is null, because the @NotNull annotation
        // already reports that case.
        if (milestones != null) {

            if (!checkMilestoneNamesAreUnique(context)) {
                valid = false;
            }
            if (!validateMilestonesOrder(context)) {
                valid = false;
            }
            // hasDuplicateFilters returns true when no two milestones share a filter, so a false
            // result means a collision was reported.
            if (!hasDuplicateFilters(context)) {
                valid = false;
            }

            // The TreeSet keeps distinct key-field names in sorted order, which makes the message
            // stable. The comparison is case-sensitive, so "orderId" and "OrderId" count as two
            // names, and the size is 2.
            final Set<String> keyFieldNames = new TreeSet<String>();
            for (final Milestone milestone : milestones) {
                final Optional<String> keyFieldName = milestone.findKeyFieldName();
                if (keyFieldName.isPresent()) {
                    keyFieldNames.add(keyFieldName.get());
                }
            }

            if (keyFieldNames.size() > 1) {
                context.buildConstraintViolationWithTemplate(
                        String.format("Primary Key fields must have same name in all the milestones." +
                                        " Found multiple names: %s.",
                                escapeMessageParameter(keyFieldNames)))
                        .addPropertyNode(MILESTONES)
                        .addPropertyNode(FIELDS)
                        .addPropertyNode(TO)
                        .addConstraintViolation().disableDefaultConstraintViolation();
                valid = false;
            }

            if (!hasKeyFieldsOfSameType(context)) {
                valid = false;
            }

            // Build a map from milestone names to the field names they define
            final ArrayListMultimap<String, String> multimap = ArrayListMultimap.create();
            // The derived "to" names join the milestone field names in the collision check below.
            final List<String> derivedFieldNames = buildFieldNamesDefinedInDerivedFields();

            // Milestones with a null or empty name are skipped here, so their fields take no part
            // in the duplicate-name check.
            for (final Milestone milestone : milestones) {
                final String milestoneName = milestone.getName();
                if (!StringUtils.isEmpty(milestoneName)) {
                    multimap.putAll(milestone.getName(), milestone.getNonKeyFieldNames());
                }
            }

            // The key field is added only once, for the first milestone that has one
            for (final Milestone milestone : milestones) {
                final String milestoneName = milestone.getName();
                final Optional<String> keyFieldName = milestone.findKeyFieldName();
                if (!StringUtils.isEmpty(milestoneName) && keyFieldName.isPresent()) {
                    multimap.put(milestoneName, keyFieldName.get());
                    // Stopping after the first key field keeps the shared key name from counting
                    // as a duplicate across milestones, which is the Primary Key exception the
                    // mapped-field message mentions.
                    break;
                }
            }

            if (!checkFieldNamesHaveNoDuplicates(context, multimap, derivedFieldNames)) {
                valid = false;
            }
        }

        // This branch runs even when milestones is null, in which case the type lookup holds
        // derived fields only.
        if (derivedFields != null) {
            // Build a map of <fieldName, fieldType> from all milestones as well as all derived fields together
            final Map<String, String> fieldNameToType = buildFieldNameToTypeLookup();

            // Each expression is checked against the full lookup, which includes derived fields
            // defined later in the list. Forward references are rejected separately by
            // checkFieldsAreNotRecursivelyDerived. The index places the violation, for example
            // derivedFields[1].expression.
            for (int i = 0; i < derivedFields.size(); i++) {
                final Expression expression = derivedFields.get(i).getExpression();
                final String location = PATH_JOINER.join(DERIVED_FIELDS + "[" + i + "]", EXPRESSION);
                final boolean validExpression = expression.validateExpression(fieldNameToType, context, location);
                if (!validExpression) {
                    valid = false;
                }
            }

            // Build a list of field names defined in milestones
            final List<String> milestoneFieldNames = buildFieldNamesDefinedInMilestones();

            if (!checkFieldsAreNotRecursivelyDerived(context, milestoneFieldNames)) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Collects the fieldType of each milestone's key field and ignores null types. Two distinct
     * types, say "A" and "B", give one violation at milestones.fields.fieldType and a false
     * result.
     */
    private boolean hasKeyFieldsOfSameType(final ConstraintValidatorContext context)
    {
        boolean valid = true;
        final Set<String> keyFieldTypes = new TreeSet<>();
        for (final Milestone milestone : milestones) {
            final Optional<Field> optKeyField = milestone.findKeyField();
            if (optKeyField.isPresent()) {
                final String fieldType = optKeyField.get().getFieldType();
                if (fieldType != null) {
                    keyFieldTypes.add(fieldType);
                }
            }
        }

        if (keyFieldTypes.size() > 1) {
            context.buildConstraintViolationWithTemplate(
                    String.format("Primary Key fields must have same type in all the milestones. Found multiple types: %s.",
                            escapeMessageParameter(keyFieldTypes)))
                    .addPropertyNode(MILESTONES)
                    .addPropertyNode(FIELDS)
                    .addPropertyNode(FIELD_TYPE)
                    .addConstraintViolation().disableDefaultConstraintViolation();
            valid = false;
        }
        return valid;
    }

    /**
     * All colliding groups are reported in one message, for example [[a, b], [c, d]], at
     * milestones.source.
     */
    private boolean hasDuplicateFilters(final ConstraintValidatorContext context)
    {
        final List<Set<String>> milestonesWithDupFilters = findMilestonesWithDupFilters(milestones);
        if (!milestonesWithDupFilters.isEmpty()) {
            context.buildConstraintViolationWithTemplate(
                    String.format("Milestone filters must be unique. Found duplicate filters for milestones: %s.",
                            escapeMessageParameter(milestonesWithDupFilters)))
                    .addPropertyNode(MILESTONES)
                    .addPropertyNode(SOURCE)
                    .addConstraintViolation().disableDefaultConstraintViolation();
            return false;
        }
        return true;
    }

    /**
     * Finds the groups of milestones that share the same filter and event type.
     */
    private List<Set<String>> findMilestonesWithDupFilters(final List<Milestone> milestones)
    {
        final ArrayListMultimap<CompositeFilterAndEventType, String> multimap =
                ArrayListMultimap.create();

        // Construct <filter, milestone names> map
        for (final Milestone milestone : milestones) {
            final Source source = milestone.getSource();
            final String eventType = source.getEventType();

            // first add the primary filter of this milestone
            CompositeFilter compositeFilter = new CompositeFilter(
                    source.getFiltersWhereClause(), source.getFilters(),
                    source.getAdditionalFiltersWhereClause(), source.getAdditionalFilters());
            CompositeFilterAndEventType compositeFilterAndEventType = new CompositeFilterAndEventType(
                    compositeFilter, eventType);
            // Milestones are keyed by name, so two unnamed milestones share a null name but are
            // still counted as two entries.
            multimap.put(compositeFilterAndEventType, milestone.getName());

            // now add each alternate filter of this milestone
            final List<CompositeFilter> allAlternateFilters = source.getAllAlternateFilters();
            if (allAlternateFilters != null) {
                for (final CompositeFilter element : allAlternateFilters) {
                    compositeFilter = new CompositeFilter(element.getFiltersWhereClause(), element.getFilters(),
                            element.getAdditionalFiltersWhereClause(), element.getAdditionalFilters());

                    // Same event type as in primary filter
                    compositeFilterAndEventType = new CompositeFilterAndEventType(compositeFilter, eventType);
                    multimap.put(compositeFilterAndEventType, milestone.getName());
                }
            }
        }

        final List<Set<String>> milestonesWithDupFilters = new ArrayList<>();
        final Set<CompositeFilterAndEventType>
                compositeFilterAndEventTypes = multimap.keySet();
        for (final CompositeFilterAndEventType compositeFilterAndEventType : compositeFilterAndEventTypes) {
            final Collection<String> milestoneNames = multimap.get(compositeFilterAndEventType);
            // The size counts entries, not distinct names. A milestone whose alternate filter
            // equals its own primary filter gives size 2, and the TreeSet then collapses that
            // group to one name, such as [checkout].
            if (milestoneNames.size() > 1) {
                // multiple milestones have the same filter if there is more than one milestone name
                final Set<String> uniqueMilestoneNames = new TreeSet<>(milestoneNames);
                milestonesWithDupFilters.add(uniqueMilestoneNames);
            }
        }

        return milestonesWithDupFilters;
    }

    /**
     * Names are lowercased before the duplicate search. A second pass then recovers the original
     * spellings, so "Pay" and "pay" are both reported. The HashSet gives no fixed order in the
     * message.
     */
    private boolean checkMilestoneNamesAreUnique(final ConstraintValidatorContext context)
    {
        final List<String> milestoneNames = new ArrayList<>(milestones.size());
        for (final Milestone milestone : milestones) {
            final String milestoneName = milestone.getName();
            if (!StringUtils.isEmpty(milestoneName)) {
                milestoneNames.add(milestoneName.toLowerCase());
            }
        }

        final Set<String> duplicateMilestoneNames = findDuplicates(milestoneNames);
        if (!duplicateMilestoneNames.isEmpty()) {
            final Set<String> duplicateCaseSensitiveMilestoneNames = new HashSet<>();
            for (final Milestone milestone : milestones) {
                final String milestoneName = milestone.getName();
                if (!StringUtils.isEmpty(milestoneName) && duplicateMilestoneNames.contains(milestoneName.toLowerCase())) {
                    duplicateCaseSensitiveMilestoneNames.add(milestoneName);
                }
            }
            context.buildConstraintViolationWithTemplate(String.format("Milestone names are case insensitive and " +
                            "they must be unique. Found duplicates: %s.",
                    escapeMessageParameter(duplicateCaseSensitiveMilestoneNames)))
                    .addPropertyNode(MILESTONES)
                    .addPropertyNode(NAME)
                    .addConstraintViolation()
                    .disableDefaultConstraintViolation();
            return false;
        }
        return true;
    }

    /**
     * When two milestones map the same field name, the later putAll overwrites the earlier type.
     * Derived fields are put last, so their types win. The caller makes sure derivedFields is
     * non-null.
     */
    private Map<String, String> buildFieldNameToTypeLookup()
    {
        final Map<String, String> nameToTypeLookup = new HashMap<>();

        if (milestones != null) {
            for (final Milestone milestone : milestones) {
                nameToTypeLookup.putAll(milestone.buildFieldNameToTypeLookup());
            }
        }

        for (final DerivedField derivedField : derivedFields) {
            nameToTypeLookup.put(derivedField.getTo(), derivedField.getFieldType());
        }

        return nameToTypeLookup;
    }

    /**
     * Walks the derived fields in list order, letting each expression use only milestone fields
     * and the derived fields accepted before it. For example, if d0 uses milestone field a, d0 is
     * accepted and added; if d1 then uses d2, it fails because d2 is not yet added. Only the first
     * failure is reported, and the passed collection is mutated.
     */
    private boolean checkFieldsAreNotRecursivelyDerived(final ConstraintValidatorContext context,
            final Collection<String> fieldNamesToUseInExpression)
    {
        for (int i = 0; i < derivedFields.size(); i++) {
            final DerivedField derivedField = derivedFields.get(i);
            final Expression expression = derivedField.getExpression();
            final Set<String> fieldsInExpression = expression.extractAllFieldNames();
            final String derivedFieldName = derivedField.getTo();
            if (!isSubCollection(fieldsInExpression, fieldNamesToUseInExpression)) {
                context.buildConstraintViolationWithTemplate(String.format("Expression used to derive [%s] should only" +
                                " use fields defined in milestone(s) or the derived fields before it",
                        escapeMessageParameter(derivedFieldName)))
                        .addPropertyNode(DERIVED_FIELDS + "[" + i + "]")
                        .addPropertyNode(EXPRESSION)
                        .addConstraintViolation().disableDefaultConstraintViolation();
                return false;
            } else {
                // Derived field can be used in the definitions of other derived fields to follow
                fieldNamesToUseInExpression.add(derivedFieldName);
            }
        }
        return true;
    }

    /**
     * A null first collection passes and a null second collection fails. The size shortcut holds
     * because the first collection is a set of distinct names, which cannot fit inside a smaller
     * collection.
     */
    private boolean isSubCollection(final Collection<String> firstCollection, final Collection<String> secondCollection)
    {
        if (firstCollection == null) {
            return true;
        }

        if (secondCollection == null) {
            return false;
        }

        if (firstCollection.size() > secondCollection.size()) {
            return false;
        }

        for (final String field : firstCollection) {
            if (!secondCollection.contains(field)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both sides are lowercased before the search, so a mapped "amount" and a derived "Amount"
     * collide. Both reporters then run, placing violations on milestones.fields.to and on
     * derivedFields.to.
     */
    private boolean checkFieldNamesHaveNoDuplicates(final ConstraintValidatorContext context,
            final Multimap<String, String> milestoneToFieldNames, final List<String> derivedFieldNames)
    {
        final List<String> allFieldNames = new ArrayList<>(milestoneToFieldNames.values().size()
                + derivedFieldNames.size());
        for (final String milestoneFiledName : milestoneToFieldNames.values()) {
            allFieldNames.add(milestoneFiledName.toLowerCase());
        }

        for (final String derivedFieldName : derivedFieldNames) {
            allFieldNames.add(derivedFieldName.toLowerCase());
        }

        final Set<String> duplicateFieldNames = findDuplicates(allFieldNames);
        if (!duplicateFieldNames.isEmpty()) {
            checkDupMappedFieldNames(context, milestoneToFieldNames, duplicateFieldNames);
            checkDupDerivedFieldNames(context, derivedFieldNames, duplicateFieldNames);
            return false;
        }

        return true;
    }

    /**
     * Reports the original spellings of the reused mapped names and the milestones that map them,
     * both sorted by the TreeSets. Nothing is reported when only derived names collide among
     * themselves.
     */
    private void checkDupMappedFieldNames(final ConstraintValidatorContext context,
            final Multimap<String, String> milestoneToFieldNames, final Set<String> duplicateFieldNames)
    {
        final Set<String> duplicateMilestoneFieldNames = new TreeSet<>();
        final Set<String> milestonesWithDuplicateFieldNames = new TreeSet<>();
        for (final Map.Entry<String, String> entry : milestoneToFieldNames.entries()) {
            final String milestoneFieldName = entry.getValue();
            if (milestoneFieldName != null && duplicateFieldNames.contains(milestoneFieldName.toLowerCase())) {
                duplicateMilestoneFieldNames.add(milestoneFieldName);
                milestonesWithDuplicateFieldNames.add(entry.getKey());
            }
        }
        if (!duplicateMilestoneFieldNames.isEmpty()) {
            context.buildConstraintViolationWithTemplate(String.format("Mapped field names are case insensitive and " +
                            "they must be unique (except Primary Key field)." +
                            " Following names were reused %s, in milestones %s.",
                    escapeMessageParameter(duplicateMilestoneFieldNames),
                    escapeMessageParameter(milestonesWithDuplicateFieldNames)))
                    .addPropertyNode(MILESTONES)
                    .addPropertyNode(FIELDS)
                    .addPropertyNode(TO)
                    .addConstraintViolation().disableDefaultConstraintViolation();
        }
    }

    /**
     * Collects the original spellings of the derived names that collide with any field, mapped or
     * derived.
     */
    private void checkDupDerivedFieldNames(final ConstraintValidatorContext context,
            final List<String> derivedFieldNames, final Set<String> duplicateFieldNames)
    {
        final Set<String> duplicateDerivedFieldNames = new HashSet<>();
        for (final String derivedFieldName : derivedFieldNames) {
            if (duplicateFieldNames.contains(derivedFieldName.toLowerCase())) {
                duplicateDerivedFieldNames.add(derivedFieldName);
            }
        }
        if (!duplicateDerivedFieldNames.isEmpty()) {
            context.buildConstraintViolationWithTemplate(String.format("Derived field names are case insensitive and" +
                    " they must be unique. Following names were reused: %s.",
                    escapeMessageParameter(duplicateDerivedFieldNames)))
                    .addPropertyNode(DERIVED_FIELDS)
                    .addPropertyNode(TO)
                    .addConstraintViolation().disableDefaultConstraintViolation();
        }
    }

    /**
     * Unlike the multimap in validate, this list includes fields of milestones with empty names.
     * The key-field name is added once, at the end, taken from the first milestone that has one.
     * The result is mutable so the recursion check can append to it.
     */
    private List<String> buildFieldNamesDefinedInMilestones()
    {
        if (milestones == null) {
            return new ArrayList<>();
        }

        final List<String> nonKeyFieldNames = new LinkedList<>();
        for (final Milestone milestone : milestones) {
            nonKeyFieldNames.addAll(milestone.getNonKeyFieldNames());
        }

        Optional<String> keyFieldName = Optional.absent();
        for (final Milestone milestone : milestones) {
            final Optional<String> keyFieldFromMilestone = milestone.findKeyFieldName();
            if (keyFieldFromMilestone.isPresent()) {
                keyFieldName = keyFieldFromMilestone;
                break;
            }
        }

        final List<String> fieldNames = new ArrayList<>();
        fieldNames.addAll(nonKeyFieldNames);

        if (keyFieldName.isPresent()) {
            fieldNames.add(keyFieldName.get());
        }

        return fieldNames;
    }

    /**
     * The empty list returned for null is immutable, and it is only read, never appended to.
     */
    private List<String> buildFieldNamesDefinedInDerivedFields()
    {
        if (derivedFields == null) {
            return Collections.emptyList();
        }

        final List<String> fieldNamesInDerivedFields = new ArrayList<>();
        for (final DerivedField derivedField : derivedFields) {
            fieldNamesInDerivedFields.add(derivedField.getTo());
        }
        return fieldNamesInDerivedFields;
    }

    /**
     * Depths must be unique and must cover 0 to n-1, where n is the number of distinct depths.
     * Depths 0 and 2 give n = 2, so the loop checks 0 and 1 and reports "No milestone at depth
     * [1]". Depths 0, 0 and 1 give one same-depth violation naming the first two milestones.
     */
    private boolean validateMilestonesOrder(final ConstraintValidatorContext context)
    {
        // <depth, milestone> map
        final HashMap<Integer, Milestone> depthToMilestone = new HashMap<Integer, Milestone>(milestones.size());
        boolean valid = true;

        for (final Milestone milestone : milestones) {
            final Integer depth = milestone.getDepth();

            if (depthToMilestone.containsKey(depth)) {
                valid = false;
                final Milestone existingMilestone = depthToMilestone.get(depth);
                context.buildConstraintViolationWithTemplate(
                        String.format("Milestones [%s] and [%s] have same depth.",
                                escapeMessageParameter(existingMilestone.getName()),
                                escapeMessageParameter(milestone.getName())))
                        .addPropertyNode(MILESTONES)
                        .addPropertyNode(DEPTH)
                        .addConstraintViolation()
                        .disableDefaultConstraintViolation();
            } else {
                depthToMilestone.put(depth, milestone);
            }
        }

        // check all depths are covered
        for (int i = 0; i < depthToMilestone.size(); i++) {
            if (!depthToMilestone.containsKey(i)) {
                valid = false;
                context.buildConstraintViolationWithTemplate(String.format("No milestone at depth [%d].", i))
                        .addPropertyNode(MILESTONES)
                        .addPropertyNode(DEPTH)
                        .addConstraintViolation()
                        .disableDefaultConstraintViolation();
            }
        }

        return valid;
    }

    /**
     * Reports each repeated element once, so [a, b, a, a] gives {a}.
     */
    private static <T> Set<T> findDuplicates(final List<T> elements)
    {
        final Set<T> uniqueElements = new HashSet<>();
        final Set<T> duplicateElements = new HashSet<>();

        for (final T element : elements) {
            if (!uniqueElements.add(element)) {
                duplicateElements.add(element);
            }
        }

        return duplicateElements;
    }

    /**
     * Escapes characters that the message interpolator treats specially, so the value is shown literally.
     */
    private static String escapeMessageParameter(final Object value)
    {
        final String text = String.valueOf(value);
        final StringBuilder escaped = new StringBuilder(text.length());
        for (final char c : text.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}' || c == '$') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }


    static boolean isValidName(final ConstraintValidatorContext context, final String name, final String path,
            final String entityType)
    {
        if (!StringUtils.isEmpty(name) && !name.matches(VALID_NAME_PATTERN)) {
            context.buildConstraintViolationWithTemplate(String.format("[%s] is not a valid %s name.",
                    escapeMessageParameter(name), entityType))
                    .addPropertyNode(path)
                    .addConstraintViolation().disableDefaultConstraintViolation();
            return false;
        }

        return true;
    }

    /**
     * The name is compared case-insensitively with each reserved name. The message quotes the
     * reserved spelling, not the input, so "TotalTime" is reported as [totalTime]. A null name
     * passes.
     */
    static boolean checkNameIsNotReserved(final ConstraintValidatorContext context, final String name,
            final String path, final String nameUsedAt)
    {
        if (name != null) {
            for (final String reservedName : RESERVED_NAMES) {
                if (name.equalsIgnoreCase(reservedName)) {
                    context.buildConstraintViolationWithTemplate(String.format(
                                    "[%s] is reserved and cannot be used to name a %s.", reservedName, nameUsedAt))
                            .addPropertyNode(path)
                            .addConstraintViolation().disableDefaultConstraintViolation();
                    return false;
                }
            }
        }
        return true;
    }

    @Data
    @Accessors(chain = false)
    private static class CompositeFilterAndEventType
    {
        private final CompositeFilter compositeFilter;
        private final String eventType;
    }
}
