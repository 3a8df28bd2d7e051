/*
 * Holds the selection criteria of a milestone for one event type: a list of mandatory filters, a
 * list of additional filters, alternate composite filter lists and two where-clause strings, read
 * from JSON with unknown properties ignored. validate() checks the two plain filter lists.
 * Mandatory filters must use EQUALS and an rhsType of string or integer, while additional filters
 * must pass Operator.isComparisonOperator and may also be date, boolean or float. For both, each
 * filter's rhs must parse as its declared type. Violations point at indexed paths such as
 * filters[2].rhsType. The static check methods can also be called on any filter list without a
 * Source instance.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Operator;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

import org.joda.time.DateTime;

/**
 * Source is the definition of selection criteria, comparable to a WHERE clause in SQL.
 */
@ManualValidated
@JsonIgnoreProperties(ignoreUnknown = true)
public class Source implements ManualValidateable {
    /**
     * Package-visible so Milestone can use it in the path of its missing-event-type violation.
     */
    static final String EVENT_TYPE = "eventType";
    static final String FILTERS = "filters";
    static final String RHS_TYPE = "rhsType";
    private static final String ADDITIONAL_FILTERS = "additionalFilters";
    /**
     * Used for the filters list; the lookup is case-sensitive, and a null rhsType is not
     * contained, so it is reported as unsupported.
     */
    private static final Set<String> SUPPORTED_FILTER_RHS_DATA_TYPES = ImmutableSet.of("string", "integer");
    /**
     * Used for additionalFilters; each of these names has a matching branch in isValueOfGivenType.
     */
    private static final Set<String> SUPPORTED_ADDITIONAL_FILTER_RHS_DATA_TYPES =
            ImmutableSet.of("string", "integer", "date", "boolean", "float");
    /**
     * The strings "true" and "false", compared with case ignored, so "TRUE" and "False" both count
     * as booleans.
     */
    private static final String TRUE = String.valueOf(Boolean.TRUE);
    private static final String FALSE = String.valueOf(Boolean.FALSE);

    private String eventType;

    /**
     * Neither where clause is checked or built in this class; they are carried along and compared
     * in equals.
     */
    private String filtersWhereClause;

    @Valid
    private List<Filter> filters;

    private String additionalFiltersWhereClause;

    @Valid
    private List<Filter> additionalFilters;

    @Valid
    private List<CompositeFilter> allAlternateFilters;

    @Override
    public boolean validate(ConstraintValidatorContext context) {
        // Both checks run even if the first fails, so violations from both lists are reported
        // together.
        boolean valid = validateFilters(context, filters);
        if(!validateAdditionalFilters(context, additionalFilters)) {
            valid = false;
        }
        return valid;
    }

    /**
     * A null list passes; otherwise the operator and type checks both run, so a filter can collect
     * more than one violation.
     */
    static boolean validateFilters(final ConstraintValidatorContext context, final List<Filter> filters) {
        boolean valid = true;

        // validations for mandatory filters
        if(filters != null) {
            if(!checkEqualsOperatorInFilters(context, filters)) {
                valid = false;
            }

            // check that rhs is string or integer. Also check provided data type matches the corresponding value.
            if(!checkFilterRhsAndType(context, filters, SUPPORTED_FILTER_RHS_DATA_TYPES, FILTERS)) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * A null list passes; otherwise the operator and type-and-value checks both run.
     */
    static boolean validateAdditionalFilters(final ConstraintValidatorContext context, final List<Filter> additionalFilters) {
        boolean valid = true;

        // validations for additional filters
        if(additionalFilters != null) {
            if(!checkBooleanOperatorsInAdditionalFilters(context, additionalFilters)) {
                valid = false;
            }

            // check rhs is string, integer, float, date or boolean data type. Also check for matching between given
            // data type and the corresponding value.
            if(!checkFilterRhsAndType(context, additionalFilters, SUPPORTED_ADDITIONAL_FILTER_RHS_DATA_TYPES, ADDITIONAL_FILTERS)) {
                valid = false;
            }
        }

        return valid;
    }

    private static boolean checkEqualsOperatorInFilters(final ConstraintValidatorContext context, final List<Filter> filters) {
        boolean valid = true;

        // check if filters have the correct operator or not
        for (int i = 0; i < filters.size(); i++) {
            final Filter filter = filters.get(i);
            final Operator operator = filter.getOperator();
            // A null operator is rejected too; the message embeds the filter's own toString.
            if(operator == null || (!operator.equals(Operator.EQUALS))) {
                context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("The following filter on mandatory fields" +
                        " has operator other than [%s]: [%s].", Operator.EQUALS, filter)))
                        .addPropertyNode(FILTERS + "[" + i +"]")
                        .addConstraintViolation().disableDefaultConstraintViolation();
                valid = false;
            }
        }
        return valid;
    }

    private static boolean checkBooleanOperatorsInAdditionalFilters(ConstraintValidatorContext context, List<Filter> additionalFilters) {
        boolean valid = true;

        // only comparison operators are allowed in additional filters
        for (int i = 0; i < additionalFilters.size(); i++) {
            final Filter filter = additionalFilters.get(i);
            final Operator operator = filter.getOperator();
            // Every operator that Operator.isComparisonOperator rejects is reported at
            // additionalFilters[i].
            if(!Operator.isComparisonOperator(operator)) {
                context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("Unsupported operator [%s].", operator)))
                        .addPropertyNode(ADDITIONAL_FILTERS + "[" + i +"]")
                        .addConstraintViolation().disableDefaultConstraintViolation();
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Shared by both filter lists: path selects the property name used in violations, and
     * supportedRhsTypes is the allowed-type set for that list.
     */
    private static boolean checkFilterRhsAndType(final ConstraintValidatorContext context,
                                                 final List<Filter> filters,
                                                 final Set<String> supportedRhsTypes,
                                                 final String path) {

        boolean valid = true;

        for (int i = 0; i < filters.size(); i++) {
            // Reset for each filter, so an unsupported type skips only that filter's value check.
            boolean validType = true;
            final Filter filter = filters.get(i);
            final String rhs = filter.getRhs();
            final String rhsType = filter.getRhsType();

            // check if the rhs_type is among one of the supported types or not and report a violation if not.
            if(!supportedRhsTypes.contains(rhsType)) {
                context.buildConstraintViolationWithTemplate(
                        escapeMessageTemplate(String.format("Unsupported data type [%s].", rhsType)))
                        .addPropertyNode(path + "[" + i +"]")
                        .addPropertyNode(RHS_TYPE)
                        .addConstraintViolation()
                        .disableDefaultConstraintViolation();
                valid = false;
                validType = false;
            }

            // check if rhs_type is matching with rhs or not
            if(validType && !isValueOfGivenType(rhs, rhsType)) {
                context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("Mismatch between the provided data type [%s] and " +
                        "the corresponding value [%s].", rhsType, rhs)))
                        .addPropertyNode(path + "[" + i +"]")
                        .addConstraintViolation()
                        .disableDefaultConstraintViolation();
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Decides whether the text parses as the named type: integer through Long.parseLong, where a
     * null value throws NumberFormatException and so yields false; string accepts anything, null
     * included; date uses Joda's DateTime.parse; float uses Double.parseDouble, which also takes
     * forms such as "1e3" or "NaN".
     */
    private static boolean isValueOfGivenType(final String value, final String type) {
        switch (type) {
            case "integer" :
                try {
                    Long.parseLong(value);
                    return true;
                } catch (final NumberFormatException e) {
                    return false;
                }

            case "string" :
                return true;

            case "date" :
                try {
                    DateTime.parse(value);
                    return true;
                } catch (final IllegalArgumentException | NullPointerException e) {
                    return false;
                }

            case "boolean" :
                return TRUE.equalsIgnoreCase(value) || FALSE.equalsIgnoreCase(value);

            case "float" :
                try {
                    Double.parseDouble(value);
                    return true;
                } catch (final NumberFormatException | NullPointerException e) {
                    return false;
                }

            // The callers here only reach isValueOfGivenType after the supported-type check, so
            // this branch is hit only by a type missing from the switch.
            default:
                return false;
        }
    }

    // messages are used as literal text, so characters with a meaning in message templates are escaped.
    private static String escapeMessageTemplate(final String message) {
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

    public String getEventType() {
        return this.eventType;
    }

    public String getFiltersWhereClause() {
        return this.filtersWhereClause;
    }

    public List<Filter> getFilters() {
        return this.filters;
    }

    public String getAdditionalFiltersWhereClause() {
        return this.additionalFiltersWhereClause;
    }

    public List<Filter> getAdditionalFilters() {
        return this.additionalFilters;
    }

    public List<CompositeFilter> getAllAlternateFilters() {
        return this.allAlternateFilters;
    }

    public Source setEventType(final String eventType) {
        this.eventType = eventType;
        return this;
    }

    public Source setFiltersWhereClause(final String filtersWhereClause) {
        this.filtersWhereClause = filtersWhereClause;
        return this;
    }

    public Source setFilters(final List<Filter> filters) {
        this.filters = filters;
        return this;
    }

    public Source setAdditionalFiltersWhereClause(final String additionalFiltersWhereClause) {
        this.additionalFiltersWhereClause = additionalFiltersWhereClause;
        return this;
    }

    public Source setAdditionalFilters(final List<Filter> additionalFilters) {
        this.additionalFilters = additionalFilters;
        return this;
    }

    public Source setAllAlternateFilters(final List<CompositeFilter> allAlternateFilters) {
        this.allAlternateFilters = allAlternateFilters;
        return this;
    }

    /**
     * Compares all six properties through their getters, including both where clauses, treating
     * two nulls as equal; canEqual keeps the comparison symmetric with subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Source)) return false;
        final Source other = (Source) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$eventType = this.getEventType();
        final Object other$eventType = other.getEventType();
        if (this$eventType == null ? other$eventType != null : !this$eventType.equals(other$eventType))
            return false;
        final Object this$filtersWhereClause = this.getFiltersWhereClause();
        final Object other$filtersWhereClause = other.getFiltersWhereClause();
        if (this$filtersWhereClause == null ? other$filtersWhereClause != null : !this$filtersWhereClause.equals(other$filtersWhereClause))
            return false;
        final Object this$filters = this.getFilters();
        final Object other$filters = other.getFilters();
        if (this$filters == null ? other$filters != null : !this$filters.equals(other$filters)) return false;
        final Object this$additionalFiltersWhereClause = this.getAdditionalFiltersWhereClause();
        final Object other$additionalFiltersWhereClause = other.getAdditionalFiltersWhereClause();
        if (this$additionalFiltersWhereClause == null ? other$additionalFiltersWhereClause != null : !this$additionalFiltersWhereClause.equals(other$additionalFiltersWhereClause))
            return false;
        final Object this$additionalFilters = this.getAdditionalFilters();
        final Object other$additionalFilters = other.getAdditionalFilters();
        if (this$additionalFilters == null ? other$additionalFilters != null : !this$additionalFilters.equals(other$additionalFilters))
            return false;
        final Object this$allAlternateFilters = this.getAllAlternateFilters();
        final Object other$allAlternateFilters = other.getAllAlternateFilters();
        if (this$allAlternateFilters == null ? other$allAlternateFilters != null : !this$allAlternateFilters.equals(other$allAlternateFilters))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Source;
    }

    @Override
    public int hashCode() {
        // Mixes the same six properties as equals, using 59 as the multiplier and 43 for a null,
        // which keeps it consistent with equals.
        final int PRIME = 59;
        int result = 1;
        final Object $eventType = this.getEventType();
        result = result * PRIME + ($eventType == null ? 43 : $eventType.hashCode());
        final Object $filtersWhereClause = this.getFiltersWhereClause();
        result = result * PRIME + ($filtersWhereClause == null ? 43 : $filtersWhereClause.hashCode());
        final Object $filters = this.getFilters();
        result = result * PRIME + ($filters == null ? 43 : $filters.hashCode());
        final Object $additionalFiltersWhereClause = this.getAdditionalFiltersWhereClause();
        result = result * PRIME + ($additionalFiltersWhereClause == null ? 43 : $additionalFiltersWhereClause.hashCode());
        final Object $additionalFilters = this.getAdditionalFilters();
        result = result * PRIME + ($additionalFilters == null ? 43 : $additionalFilters.hashCode());
        final Object $allAlternateFilters = this.getAllAlternateFilters();
        result = result * PRIME + ($allAlternateFilters == null ? 43 : $allAlternateFilters.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Milestone.toString embeds this text through its source property.
        return "Source(eventType=" + this.getEventType() + ", filtersWhereClause=" + this.getFiltersWhereClause() + ", filters=" + this.getFilters() + ", additionalFiltersWhereClause=" + this.getAdditionalFiltersWhereClause() + ", additionalFilters=" + this.getAdditionalFilters() + ", allAlternateFilters=" + this.getAllAlternateFilters() + ")";
    }
}
