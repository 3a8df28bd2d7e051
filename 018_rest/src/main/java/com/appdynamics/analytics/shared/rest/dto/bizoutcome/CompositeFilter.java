/*
 * Holds two where-clause strings, each with a list of filters, as a chainable data object bound
 * from JSON that ignores unknown properties. Its validate method passes each list to a matching
 * Source check and fails if either check fails.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ManualValidated
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompositeFilter implements ManualValidateable {

    private String filtersWhereClause;

    @Valid
    private List<Filter> filters;

    private String additionalFiltersWhereClause;

    @Valid
    private List<Filter> additionalFilters;

    @Override
    public boolean validate(ConstraintValidatorContext context) {
        boolean valid = true;

        // Neither check is short-circuited, so both lists add their violations to the context in
        // one pass.
        if ( ! Source.validateFilters(context, filters))             valid = false;
        if ( ! Source.validateAdditionalFilters(context,additionalFilters) )
            valid = false;

        return valid;
    }

}
