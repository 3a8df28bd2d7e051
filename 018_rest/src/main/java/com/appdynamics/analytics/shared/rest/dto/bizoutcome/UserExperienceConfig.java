/*
 * Validates a three-level user experience threshold configuration (slow, very slow and stall),
 * adding cross-field rules on top of standard bean validation and reporting each problem as a
 * constraint violation against a property path. Jackson binds the JSON into this object and its
 * nested thresholds, ignoring unknown fields. The annotations handle null checks and the threshold
 * value floor, while validate() adds the rest. The slow and very slow thresholds each go through
 * validateThreshold, which checks the unit and a 30-minute floor. The stall threshold is instead
 * pinned to exactly 2 hours, and the explicit setters return this so calls can be chained.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Constants;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * {@link UserExperienceConfig} is used to hold user experience configuration.
 */
@SuppressWarnings("WeakerAccess")
@ManualValidated
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserExperienceConfig implements ManualValidateable {
    private static final String USER_EXP_CONFIG = "userExperienceConfig";
    /**
     * Property-node names appended after the threshold name, giving paths such as
     * verySlowThreshold.duration; they also appear in the violation messages.
     */
    private static final String DURATION = "duration";
    private static final String DURATION_UNIT = "durationUnit";

    /**
     * Units a slow or very slow threshold may use; SECONDS, MILLISECONDS and finer units fail the
     * membership check, and so does a null unit.
     */
    private static final Set<TimeUnit> SUPPORTED_TIME_UNITS = ImmutableSet.of(TimeUnit.MINUTES,
                                                                              TimeUnit.HOURS,
                                                                              TimeUnit.DAYS);
    /**
     * Lower bound compared against the duration after conversion to minutes, so 30 MINUTES passes
     * while 29 MINUTES fails.
     */
    private static final int MIN_DURATION_IN_MINUTES = 30;
    /**
     * The stall threshold must equal this count in HOURS exactly; 120 MINUTES is rejected even
     * though it is the same span.
     */
    private static final int STALL_DURATION_IN_HOURS = 2;


    /**
     * First node of each violation path, naming the threshold that failed.
     */
    private static final String SLOW_THRESHOLD = "slowThreshold";
    private static final String VERY_SLOW_THRESHOLD = "verySlowThreshold";
    private static final String STALL_THRESHOLD = "stallThreshold";

    /**
     * Slow threshold.
     */
    @NotNull(message = "Slow threshold must be specified.")
    @Valid
    private UserExperienceThreshold slowThreshold;

    /**
     * Very Slow threshold.
     */
    @NotNull(message = "Very Slow threshold must be specified.")
    @Valid
    private UserExperienceThreshold verySlowThreshold;

    /**
     * Stall threshold.
     */
    @NotNull(message = "Stall threshold must be specified.")
    @Valid
    private UserExperienceThreshold stallThreshold;

    @Override
    public boolean validate(ConstraintValidatorContext constraintValidatorContext) {
        boolean valid = true;

        // Validate each threshold individually.
        if (slowThreshold != null
            && !validateThreshold(constraintValidatorContext, slowThreshold, SLOW_THRESHOLD)) {
            valid = false;
        }

        if (verySlowThreshold != null
            && !validateThreshold(constraintValidatorContext, verySlowThreshold,
                                  VERY_SLOW_THRESHOLD)) {
            valid = false;
        }

        // Verify that Stall duration is set to 2 hours
        if (stallThreshold != null
            && (stallThreshold.getDuration() != STALL_DURATION_IN_HOURS
                || stallThreshold.getDurationUnit() != TimeUnit.HOURS)) {
            // Only the duration and unit are checked for the stall threshold, and its path is just
            // stallThreshold, with no child node.
            constraintValidatorContext.buildConstraintViolationWithTemplate(
                "Stall duration should be set to 2 hours.")
                                      .addPropertyNode(STALL_THRESHOLD)
                                      .addConstraintViolation()
                                      .disableDefaultConstraintViolation();
            valid = false;

        }

        return valid;

    }

    /**
     * Checks one slow or very slow threshold, adding one violation for an unsupported unit and
     * another for a span under 30 minutes; both can be reported for the same threshold, for
     * example 60 SECONDS.
     */
    private boolean validateThreshold(ConstraintValidatorContext constraintValidatorContext,
                                      UserExperienceThreshold thresholdDefinition, String thresholdPath) {

        boolean valid = true;
        int duration = thresholdDefinition.getDuration();
        TimeUnit durationUnit = thresholdDefinition.getDurationUnit();

        // Verify that duration unit is one of the supported ones.
        if (!SUPPORTED_TIME_UNITS.contains(durationUnit)) {
            valid = false;
            // The property path is built as, for example, slowThreshold.durationUnit. There is no
            // early return unless the unit is missing, so the duration check otherwise still runs
            // after this one.
            constraintValidatorContext.buildConstraintViolationWithTemplate(
                String.format("The %s must be one of the supported types %s.",
                              DURATION_UNIT, SUPPORTED_TIME_UNITS)
            )
                                      .addPropertyNode(thresholdPath)
                                      .addPropertyNode(DURATION_UNIT)
                                      .addConstraintViolation()
                                      .disableDefaultConstraintViolation();

        }

        // A null unit has already produced a unit violation above; stopping here keeps toMinutes
        // from being called on null, so no duration violation is added.
        if (durationUnit == null) {
            return false;
        }

        // The minimum duration that is supported is 30 minutes.
        long durationInMinutes = durationUnit.toMinutes(duration);
        // toMinutes truncates, so with unit HOURS and duration 1 the value is 60 and passes, while
        // with MINUTES and 20 it is 20 and the message reports [20]; zero or negative durations
        // always fail.
        if (durationInMinutes < MIN_DURATION_IN_MINUTES) {
            valid = false;
            constraintValidatorContext
                .buildConstraintViolationWithTemplate(
                    String.format("The %s must be greater than %s minutes. Found [%s] minutes.",
                                  DURATION, MIN_DURATION_IN_MINUTES, durationInMinutes)
                )
                .addPropertyNode(thresholdPath)
                .addPropertyNode(DURATION)
                .addConstraintViolation()
                .disableDefaultConstraintViolation();
        }

        // False when either check added a violation.
        return valid;

    }


    /**
     * POJO used for our threshold configuration.
     */
    @Data
    public static class UserExperienceThreshold {

        /**
         * Threshold type.
         */
        @NotNull(message = "Threshold type for the User Experience configuration must be specified.")
        private Constants.UserExperienceThresholdType type;

        /**
         * Numeric value of the threshold, at least 1.
         */
        @Min(value = 1, message = "Value must be greater than 1.")
        private long value;

        /**
         * Duration for this threshold value, as an integer quantity of the duration unit.
         */
        private int duration;

        /**
         * Duration unit / type.
         */
        @NotNull(message = "Duration unit/type for the User Experience configuration must be specified.")
        private TimeUnit durationUnit;

        public UserExperienceThreshold setType(
            Constants.UserExperienceThresholdType type) {
            this.type = type;
            return this;
        }

        public UserExperienceThreshold setValue(long value) {
            this.value = value;
            return this;
        }

        public UserExperienceThreshold setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public UserExperienceThreshold setDurationUnit(
            TimeUnit durationUnit) {
            this.durationUnit = durationUnit;
            return this;
        }
    }

    /**
     * Explicit getters, so Lombok does not generate its own for these fields.
     */
    public UserExperienceThreshold getSlowThreshold() {
        return slowThreshold;
    }

    public UserExperienceThreshold getVerySlowThreshold() {
        return verySlowThreshold;
    }

    public UserExperienceThreshold getStallThreshold() {
        return stallThreshold;
    }

    /**
     * Setters return this so a configuration can be built by chaining, for example new
     * UserExperienceConfig().setSlowThreshold(a).setVerySlowThreshold(b).
     */
    public UserExperienceConfig setSlowThreshold(
        UserExperienceThreshold slowThreshold) {
        this.slowThreshold = slowThreshold;
        return this;
    }

    public UserExperienceConfig setVerySlowThreshold(
        UserExperienceThreshold verySlowThreshold) {
        this.verySlowThreshold = verySlowThreshold;
        return this;
    }

    public UserExperienceConfig setStallThreshold(
        UserExperienceThreshold stallThreshold) {
        this.stallThreshold = stallThreshold;
        return this;
    }
}
