/*
 * Describes one milestone (a name, optional physical name, depth, event source and extracted
 * fields) as it is read from JSON, with unknown properties ignored, and validates it by hand.
 * validate() requires a valid, unreserved name and exactly one key field that has a destination
 * name. When a source is present, it also checks that the main filter list and every alternate
 * filter list carry each mandatory filter for the event type, and that every filter there has a
 * usable value. The mandatory-filter table is static state shared by all instances and is replaced
 * through setMandatoryFilters; until it is set, no filter is mandatory. Each failed check adds its
 * own escaped, literal violation message, and validation goes on so that one call reports every
 * problem.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Definitions;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Milestone is a stage in the Business Transaction
 */
@ManualValidated
@JsonIgnoreProperties(ignoreUnknown = true)
public class Milestone implements ManualValidateable {
    // mandatory filters. This filters must have a value specified by the user.
    private static final AtomicReference<Map<String, Set<String>>> EVENT_TYPE_TO_MANDATORY_FILTERS = new AtomicReference<>(Collections.emptyMap());

    /**
     * Property node name used with "fields" so that key-field violations point at fields.isKey.
     */
    private static final String IS_KEY = "isKey";
    /**
     * Takes the filter lhs, then the milestone name; used for a null rhs or rhsType, an empty
     * string value and a non-positive integer value.
     */
    private static final String MISSING_MANDATORY_FILTER_VALUE_ERROR_MSG =
            "Missing value for the mandatory filter [%s] for the milestone [%s].";

    /**
     * A null or empty name is caught here, and validate() adds the Definition name checks on top.
     */
    @NotNull(message = "Milestone name must be specified.")
    @Size(min = 1, message = "Milestone name must be specified.")
    private String name;

    /**
     * Not checked by validate(), but it takes part in equals, hashCode and toString.
     */
    private String physicalName;

    @Min(0)
    private int depth;

    @NotNull(message = "Source/filter information in the milestone must be specified.")
    @Valid
    private Source source;

    @NotNull(message = "Extract Fields must be specified.")
    @Valid
    private List<Field> fields;

    /**
     * Every check runs even after an earlier one fails, so the caller gets all violations from one
     * pass; the result is false if any check failed.
     */
    @Override
    public boolean validate(ConstraintValidatorContext context) {
        // validate name
        boolean valid = true;
        if(!Definition.isValidName(context, name, "name", "milestone")) {
            valid = false;
        }

        if(!Definition.checkNameIsNotReserved(context, name, "name", "milestone")) {
            valid = false;
        }

        // there must be a primary key present per milestone.
        final List<Field> keyFields = new LinkedList<>();

        // A null list leaves keyFields empty, which leads to the "found none" violation below.
        if(fields != null) {
            for(final Field field : fields) {
                if(field.isKey()) {
                    keyFields.add(field);
                }
            }
        }

        final int keyFieldCount = keyFields.size();
        // The second test catches a key field whose destination name is null: for one field with
        // isKey true and to null, the count is 1 but findKeyFieldName is absent, so "Found none"
        // is reported.
        if(keyFieldCount == 0 || (!findKeyFieldName().isPresent())) {
            context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("There must be one Primary Key field per milestone. " +
                            "Found none for milestone [%s].", name)))
                    .addPropertyNode("fields").addPropertyNode(IS_KEY)
                    .addConstraintViolation().disableDefaultConstraintViolation();
            valid = false;
        }

        // Checked separately from the zero case, so two key fields where the first has a null to
        // produce both violations.
        if(keyFieldCount > 1) {
            context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("There must be only one Primary Key field per milestone. " +
                            "Found multiple Primary Key fields for milestone [%s].", name)))
                    .addPropertyNode("fields").addPropertyNode(IS_KEY)
                    .addConstraintViolation().disableDefaultConstraintViolation();
            valid = false;
        }

        // validate mandatory filters if source is specified
        if(source != null) {
            // A null source skips this check and is left to the @NotNull constraint on the field.
            if(!hasValidMandatoryFilters(context)) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Returns the destination names of the non-key fields in list order, skipping null or empty
     * names and keeping duplicates; an empty list when fields is null.
     */
    List<String> getNonKeyFieldNames() {
        if(fields == null) {
            return Collections.emptyList();
        }

        final List<String> nonKeyFields = new ArrayList<>();
        for (final Field field : fields) {
            if(!field.isKey()
                    && !StringUtils.isEmpty(field.getTo())) {
                nonKeyFields.add(field.getTo());
            }
        }

        return nonKeyFields;
    }

    /**
     * Gives the destination name of the first key field; absent when there is no key field or when
     * its to is null.
     */
    Optional<String> findKeyFieldName() {
        final Optional<Field> fieldOptional = findKeyField();
        if(fieldOptional.isPresent()) {
            final Field keyField = fieldOptional.get();
            return Optional.fromNullable(keyField.getTo());
        }

        return Optional.absent();
    }

    /**
     * Uses the first key field; Optional.of requires getFrom to be non-null, and a null from
     * throws NullPointerException instead of returning absent.
     */
    public Optional<String> findKeyFieldExtractionPath() {
        final Optional<Field> fieldOptional = findKeyField();
        if(fieldOptional.isPresent()) {
            final Field keyField = fieldOptional.get();
            return Optional.of(keyField.getFrom());
        }

        return Optional.absent();
    }

    /**
     * Scans in list order and stops at the first field with isKey set, so later key fields are
     * ignored here; validate() is what reports them.
     */
    public Optional<Field> findKeyField() {
        if(fields == null) {
            return Optional.absent();
        }

        Field keyField = null;

        for (final Field field : fields) {
            if(field.isKey()) {
                keyField = field;
                break;
            }
        }

        return Optional.fromNullable(keyField);
    }

    /**
     * Replaces the whole table in one atomic step, so a validation running at the same time reads
     * either the old map or the new one; the map is stored by reference and must not be null, or
     * containsKey in hasValidMandatoryFilters fails.
     */
    public static void setMandatoryFilters(final Map<String, Set<String>> mandatoryFilters) {
        EVENT_TYPE_TO_MANDATORY_FILTERS.set(mandatoryFilters);
    }

    /**
     * Maps each field's destination name to its type; for duplicate destination names the later
     * field wins, e.g. [a:long, a:string] gives {a=string}. Empty when fields is null.
     */
    Map<String, String> buildFieldNameToTypeLookup() {
        if(fields == null) {
            return Collections.emptyMap();
        }

        final Map<String, String> fieldNameToTypeLookup = new HashMap<>(fields.size());

        for (final Field field : fields) {
            final String destinationFieldName = field.getTo();
            final String fieldType = field.getFieldType();
            fieldNameToTypeLookup.put(destinationFieldName, fieldType);
        }

        return fieldNameToTypeLookup;
    }

    // =========== HELPER METHODS ==================

    // check mandatory filters are specified for a milestone. If not, report a validation error.
    private boolean hasValidMandatoryFilters(ConstraintValidatorContext context) {
        // Without an event type the table lookup is impossible, so a violation is placed on
        // source.eventType and no filter checks run.
        String eventType = source.getEventType();
        if(eventType == null) {
            context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("Event type is not specified " +
                            "for the milestone [%s].", name)))
                    .addPropertyNode("source")
                    .addPropertyNode(Source.EVENT_TYPE)
                    .addConstraintViolation()
                    .disableDefaultConstraintViolation();

            return false;
        }

        // The table is keyed by the backend event type, not by the name the user gave; the result
        // may be null, which validateMandatoryFilters checks for.
        final String backendEventType = Definitions.findMatchingBackendEventType(eventType);

        // find all mandatory filter fields. These mandatory filter field names should match lhs of at least
        // one of the filters specified in the milestone.
        final Set<String> expectedFilterFieldNames;
        final Map<String, Set<String>> mandatoryFilters = EVENT_TYPE_TO_MANDATORY_FILTERS.get();
        if(mandatoryFilters.containsKey(backendEventType)) {
            // A private copy of the set held in the shared table.
            expectedFilterFieldNames = new HashSet<>(mandatoryFilters.get(backendEventType));
        } else {
            // With no entry nothing is mandatory, but every filter's rhs and rhsType are still
            // checked.
            expectedFilterFieldNames = Collections.emptySet();
        }

        // The main filters and each alternate list must each hold every mandatory name on their
        // own: with mandatory {a, b}, main [a, b] and one alternate [a], the alternate alone gets
        // a violation naming [b].
        boolean valid = validateMandatoryFilters(context, backendEventType, expectedFilterFieldNames, source.getFilters());
        final List<CompositeFilter> allAlternateFilters = source.getAllAlternateFilters();
        if(!CollectionUtils.isEmpty(allAlternateFilters)) {
            for(final CompositeFilter compositeFilter : allAlternateFilters) {
                if(!validateMandatoryFilters(context, backendEventType, expectedFilterFieldNames,
                        compositeFilter.getFilters())) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    private boolean validateMandatoryFilters(final ConstraintValidatorContext context, final String backendEventType,
                                             final Set<String> expectedFilterFieldNames, final List<Filter> filters) {

        boolean valid = true;

        // A null list is only an error when some filter is mandatory; that violation has no
        // property node, so it is attached to the milestone itself.
        if(filters == null) {
            if(!expectedFilterFieldNames.isEmpty()) {
                valid = false;
                // mandatory filters are expected but no filters are specified.
                context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("Mandatory filters must be specified" +
                                " for the milestone [%s].", name)))
                        .addConstraintViolation().disableDefaultConstraintViolation();
            }
        } else {
            // extract the filter names from the milestone filters
            final Set<String> specifiedFilterFieldNames = new HashSet<>();
            // Only the lhs names matter for the presence check; repeated names collapse into one.
            for (final Filter filter : filters) {
                specifiedFilterFieldNames.add(filter.getLhs());
            }

            // check mandatory filter names are present or not. Report a violation if any of the mandatory filter fields is not specified.
            if(backendEventType != null && (!expectedFilterFieldNames.isEmpty())) {
                final Set<String> expectedNames = new HashSet<>(expectedFilterFieldNames);
                // The set difference leaves the missing names, which go into the message in the
                // set's toString form, e.g. [b].
                expectedNames.removeAll(specifiedFilterFieldNames);
                if(!expectedNames.isEmpty()) {
                    context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("The mandatory filters %s are not specified" +
                            " for the milestone [%s].", expectedNames, name)))
                            .addConstraintViolation().disableDefaultConstraintViolation();
                    valid = false;
                }
            }

            // check for valid rhs and type of the filter. Report a violation if no value provided for a filter field.
            if(!validateFilterFieldType(context, filters)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Checks each filter's value without stopping at the first failure, so every bad filter gets
     * its own violation.
     */
    private boolean validateFilterFieldType(final ConstraintValidatorContext context, final List<Filter> filters) {
        boolean valid = true;

        for (final Filter filter : filters) {
            final String lhs = filter.getLhs();
            final String rhs = filter.getRhs();
            final String rhsType = filter.getRhsType();

            // report a violation if no rhs or rhsType is provided for the filters.
            if(rhs == null || rhsType == null) {
                context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format(MISSING_MANDATORY_FILTER_VALUE_ERROR_MSG, lhs, name)))
                        .addConstraintViolation().disableDefaultConstraintViolation();
                valid = false;
                // Skipping the type check matters, since switching on a null rhsType would throw
                // NullPointerException.
                continue;
            }

            if(!isValidRhsTypeAndValue(context, lhs, rhs, rhsType)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Matching is case-sensitive, so "Integer" or "STRING" falls into the unsupported branch.
     */
    private boolean isValidRhsTypeAndValue(final ConstraintValidatorContext context, final String lhs, final String rhs, final String rhsType) {
        // rhs should be string or integer type. All other types are reported as unsupported.
        switch (rhsType) {
            case "integer":
                return hasValidIntegerValue(context, lhs, rhs);
            case "string":
                return hasValidStringValue(context, lhs, rhs);
            default:
                context.buildConstraintViolationWithTemplate(
                        escapeMessageTemplate(String.format("Unsupported data type for mandatory filter [%s] for the milestone [%s].", lhs, name)))
                        .addConstraintViolation().disableDefaultConstraintViolation();
                return false;
        }
    }

    private boolean hasValidStringValue(final ConstraintValidatorContext context, final String lhs, final String rhs) {
        // Only a zero-length value is rejected; a value of spaces passes.
        if(rhs.isEmpty()) {
            context.buildConstraintViolationWithTemplate(
                    escapeMessageTemplate(String.format(MISSING_MANDATORY_FILTER_VALUE_ERROR_MSG, lhs, name)))
                    .addConstraintViolation().disableDefaultConstraintViolation();
            return false;
        }
        return true;
    }

    private boolean hasValidIntegerValue(final ConstraintValidatorContext context, final String lhs, final String rhs) {
        long rhsValue;
        try {
            // A value must parse to a positive long: "0" and "-5" get the missing-value message.
            // Text outside long range also throws NumberFormatException and is accepted through
            // the catch.
            rhsValue = Long.parseLong(rhs);
            if(rhsValue > 0) {
                return true;
            }
            context.buildConstraintViolationWithTemplate(
                    escapeMessageTemplate(String.format(MISSING_MANDATORY_FILTER_VALUE_ERROR_MSG, lhs, name)))
                    .addConstraintViolation().disableDefaultConstraintViolation();
            return false;
        } catch (NumberFormatException e) {
            // a non-numeric value is accepted as a valid rhs.
            return true;
        }
    }

    // messages are used as literal text, so characters with a meaning in message templates are escaped.
    private static String escapeMessageTemplate(final String message) {
        // Puts a backslash before each backslash, brace and dollar sign, e.g. "[a{b}]" becomes
        // "[a\{b\}]", so names typed by users show up verbatim.
        final StringBuilder escaped = new StringBuilder(message.length());
        for (int i = 0; i < message.length(); i++) {
            final char c = message.charAt(i);
            if (c == '\\' || c == '{' || c == '}' || c == '$') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    public String getName() {
        return this.name;
    }

    public String getPhysicalName() {
        return this.physicalName;
    }

    public int getDepth() {
        return this.depth;
    }

    public Source getSource() {
        return this.source;
    }

    public List<Field> getFields() {
        return this.fields;
    }

    public Milestone setName(final String name) {
        this.name = name;
        return this;
    }

    public Milestone setPhysicalName(final String physicalName) {
        this.physicalName = physicalName;
        return this;
    }

    public Milestone setDepth(final int depth) {
        this.depth = depth;
        return this;
    }

    public Milestone setSource(final Source source) {
        this.source = source;
        return this;
    }

    public Milestone setFields(final List<Field> fields) {
        this.fields = fields;
        return this;
    }

    /**
     * Compares all five properties through their getters, treating two nulls as equal; canEqual
     * lets a subclass refuse equality so that the comparison stays symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Milestone)) return false;
        final Milestone other = (Milestone) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$physicalName = this.getPhysicalName();
        final Object other$physicalName = other.getPhysicalName();
        if (this$physicalName == null ? other$physicalName != null : !this$physicalName.equals(other$physicalName))
            return false;
        if (this.getDepth() != other.getDepth()) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$fields = this.getFields();
        final Object other$fields = other.getFields();
        if (this$fields == null ? other$fields != null : !this$fields.equals(other$fields)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Milestone;
    }

    @Override
    public int hashCode() {
        // Mixes the same five properties as equals, using 59 as the multiplier and 43 for a null,
        // so equal milestones give equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $physicalName = this.getPhysicalName();
        result = result * PRIME + ($physicalName == null ? 43 : $physicalName.hashCode());
        result = result * PRIME + this.getDepth();
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $fields = this.getFields();
        result = result * PRIME + ($fields == null ? 43 : $fields.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes the source and field list through their own toString.
        return "Milestone(name=" + this.getName() + ", physicalName=" + this.getPhysicalName() + ", depth=" + this.getDepth() + ", source=" + this.getSource() + ", fields=" + this.getFields() + ")";
    }
}
