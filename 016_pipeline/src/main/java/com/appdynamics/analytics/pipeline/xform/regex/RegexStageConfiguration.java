/*
 * Per-stage configuration for the regex stage: a required, non-empty list of patterns and an
 * optional source. mergeSourceAndValidate fills in the source from a fallback. validate, run
 * through manual validation, rejects an alias that appears more than once across all patterns,
 * ignoring case.
 */
package com.appdynamics.analytics.pipeline.xform.regex;

import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotEmpty;

/**
* Configuration for {@link RegexStageFactory}.
*/
@Data
@ManualValidated
public class RegexStageConfiguration implements ManualValidateable
{
    /**
     * May be left unset; mergeSourceAndValidate then takes the value passed in from the factory
     * configuration.
     */
    private String source;

    @NotNull
    @NotEmpty
    private List<RegexPattern> regexPatterns;

    public String mergeSourceAndValidate(String thatOptSource)
    {
        try
        {
            // Guava's firstNonNull throws NullPointerException when both arguments are null, and
            // that is rethrown as ConfigurationException. Otherwise the stage's own source wins
            // and is stored back into the field.
            source = MoreObjects.firstNonNull(source, thatOptSource);
        }
        catch (NullPointerException npe)
        {
            throw new ConfigurationException("The [source] field has not been specified", npe);
        }
        return this.source;
    }

    /**
     * All aliases across all patterns must be unique.
     */
    @Override
    public boolean validate(ConstraintValidatorContext context)
    {
        // Case-insensitive ordering makes "Host" and "host" the same alias. Patterns with aliases
        // ["Host"] and ["host"] therefore fail validation.
        final Set<String> allAliases = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (RegexPattern pattern : regexPatterns)
        {
            if (pattern == null)
            {
                // Null entries are skipped, as the stage factory skips them too.
                continue;
            }
            final String duplicateField = addAliases(pattern, allAliases);
            if (duplicateField != null)
            {
                context
                    .buildConstraintViolationWithTemplate(String.format(
                        "Attempt has been made to extract field [%s] twice.", duplicateField))
                    .addPropertyNode("patterns")
                    .addConstraintViolation();
                // Stops at the first duplicate and reports one violation under the "patterns"
                // property node.
                return false;
            }
        }
        return true;
    }

    /**
     * Adds all aliases of the pattern to the given set.
     *
     * @return the first alias that was already present, or null if there is none
     */
    private String addAliases(RegexPattern pattern, Set<String> aliases)
    {
        for (String alias : pattern.getAlias())
        {
            if (!aliases.add(alias))
            {
                // Also catches repeats inside a single pattern: aliases ["cmd", "cmd"] return
                // "cmd" on the second add.
                return alias;
            }
        }
        return null;
    }
}
