package com.appdynamics.common.util.configuration;

public final class Parameters {

    private Parameters() {
    }

    /**
     * The first value that is not null, else null.
     */
    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
