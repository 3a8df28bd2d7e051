/*
 * Holds a four-part version as ints, parsed from dotted text and printed back in the same form.
 */
package com.appdynamics.common.framework.version;

import lombok.Value;

/**
 * A version of the form year.month.iteration.buildNumber, e.g. "21.4.0.1234".
 */
@Value
public class CalendarVersion {

    int year;
    int month;
    int iteration;
    int buildNumber;

    /**
     * Missing trailing parts count as 0.
     */
    public static CalendarVersion parse(String version) {
        int[] parts = new int[4];
        String[] items = version.trim().split("\\.");
        for (int i = 0; i < items.length && i < parts.length; i++) {
            parts[i] = Integer.parseInt(items[i]);
        }
        return new CalendarVersion(parts[0], parts[1], parts[2], parts[3]);
    }

    @Override
    public String toString() {
        return year + "." + month + "." + iteration + "." + buildNumber;
    }
}
