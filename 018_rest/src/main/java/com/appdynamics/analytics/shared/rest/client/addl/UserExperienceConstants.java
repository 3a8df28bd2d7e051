/*
 * Maps event types to the field that holds their user experience rating, and parses health level
 * text into an enum. USER_EXPERIENCE_MAPPING picks the experience field per event type, while
 * healthLevelFromString normalises text and looks it up in a name-keyed table built once from
 * HealthLevel.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

public final class UserExperienceConstants {

    public static final QualifiedName BT_EXPERIENCE = QualifiedName.singleName("userExperience");
    public static final QualifiedName PAGE_EXPERIENCE = QualifiedName.singleName("pageexperience");
    public static final QualifiedName EXPERIENCE = QualifiedName.singleName("experience");
    public static final QualifiedName NETWORK_REQUEST_EXPERIENCE = QualifiedName.singleName("networkrequestexperience");
    /**
     * Two-part name, networkrequest followed by networkrequestexperience, used for the nested
     * field in mobile session records.
     */
    public static final QualifiedName NETWORK_REQUEST_EXPERIENCE_NESTED = QualifiedName.singleName("networkrequest").add(NETWORK_REQUEST_EXPERIENCE);
    /**
     * Filled during class initialization from every HealthLevel constant, keyed by its exact enum
     * name.
     */
    private static final Map<String, HealthLevel> HEALTH_LEVEL_LOOKUP = healthLevelLookup();

    public static final ImmutableMap<String, QualifiedName> USER_EXPERIENCE_MAPPING = ImmutableMap.of(
            "biz_txn_v1",                   BT_EXPERIENCE,
            "browserrecord",                PAGE_EXPERIENCE,
            "mobilesessionrecord",          NETWORK_REQUEST_EXPERIENCE_NESTED,
            "mobilesnapshot",               NETWORK_REQUEST_EXPERIENCE,
            "sessionrecord",                EXPERIENCE
    );

    /**
     * Translates a health level, neutral in its capitalization, to a health level.
     * This performs capitalization and replacement of space with '_' before performing
     * the translation so that tossing in "Very Slow" will translate to HealthLevel.VERY_SLOW
     */
    public static Optional<HealthLevel> healthLevelFromString(final String healthLevel) {
        // Null input throws from toUpperCase; unmatched text gives an empty Optional, so "stall "
        // becomes STALL_ and finds nothing.
        return Optional.ofNullable(HEALTH_LEVEL_LOOKUP.get(healthLevel.toUpperCase().replace(' ', '_')));
    }

    private static Map<String, HealthLevel> healthLevelLookup() {
        final ImmutableMap.Builder<String, HealthLevel> builder = ImmutableMap.builder();

        for (final HealthLevel healthLevel : HealthLevel.values()) {
            // Enum names are distinct, so no key repeats, which ImmutableMap.Builder would
            // otherwise reject at build time.
            builder.put(healthLevel.name(), healthLevel);
        }

        return builder.build();
    }

    public enum HealthLevel {
        ERROR,
        NORMAL,
        SLOW,
        STALL,
        VERY_SLOW
    }

     private UserExperienceConstants() {}
}
