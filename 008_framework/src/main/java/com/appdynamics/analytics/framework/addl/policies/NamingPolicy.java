package com.appdynamics.analytics.framework.addl.policies;

/**
 * Naming policy for fields under analytics schemas. This affects the things like field name and group name.
 */
public enum NamingPolicy {
    STRICT(true) {
        // A name must start with a letter or underscore, followed by letters, digits or
        // underscores. For example, "a1" passes, while "1a" and "a-b" fail.
        private static final String STRICT_NAMING_REGEX = "[a-zA-Z_][a-zA-Z0-9_]*";
        @Override
        public boolean isValid(String name) {
            // matches() tests the whole string, so an empty name is invalid.
            return name.matches(STRICT_NAMING_REGEX);
        }
    },
    LENIENT(false) {
        @Override
        public boolean isValid(String name) {
            // Any name is accepted, including an empty one.
            return true;
        }
    };

    NamingPolicy(boolean strict) {
        this.strict = strict;
    }

    private final boolean strict;

    /**
     * Returns whether or not the given string is valid with respect to this policy.
     * @param name String to be tested.
     * @return True if valid.
     */
    abstract public boolean isValid(String name);

    /**
     * Returns whether this policy is strict or not.
     * @return True if strict.
     */
    public boolean isStrict() {
        return strict;
    }
}
