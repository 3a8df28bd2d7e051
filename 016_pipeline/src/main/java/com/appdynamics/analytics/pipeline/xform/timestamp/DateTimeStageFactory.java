/*
 * Builds a DateTimeStage from a Joda date-time format: a formatter in the override zone or the JVM
 * default, and a regex derived from the same format that finds candidate text in the source field.
 * An IllegalArgumentException from the zone or the format becomes a ConfigurationException, so a
 * bad configuration fails when the stage is created.
 */
package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.common.util.configuration.ConfigurationException;

import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, DateTimeStageConfiguration>
{
    @Override
    public DateTimeStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        DateTimeStageConfiguration configuration = extract(parameters);
        try {
            // forID throws IllegalArgumentException for an unknown zone ID, which the catch below
            // reports.
            DateTimeZone zone = configuration.getOverrideTimeZone() == null
                    ? DateTimeZone.getDefault() : DateTimeZone.forID(configuration.getOverrideTimeZone());
            DateTimeFormatter formatter = DateTimeFormat.forPattern(configuration.getPattern()).withZone(zone);
            return new DateTimeStage(parameters, configuration.getSource(), formatter, toRegex(configuration.getPattern()));
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException(String.format("The date-time format [%s] or time zone [%s] is not valid",
                    configuration.getPattern(), configuration.getOverrideTimeZone()), e);
        }
    }

    /**
     * A regex that finds text of the date-time format: each run of a pattern letter becomes the
     * digits or letters it stands for, the rest is literal.
     */
    static Pattern toRegex(String format) {
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            int j = i + 1;
            // Quoted text is literal: 'T' gives a literal T, two quotes in a row give one quote,
            // and a quote left open takes the rest of the format.
            if (c == '\'') {
                j = format.indexOf('\'', i + 1);
                j = j < 0 ? format.length() : j;
                regex.append(Pattern.quote(j == i + 1 ? "'" : format.substring(i + 1, j)));
                j++;
            } else if (Character.isLetter(c)) {
                while (j < format.length() && format.charAt(j) == c) {
                    j++;
                }
                // A run of one pattern letter is one field; for example, HH:mm gives two digits, a
                // quoted colon, then two digits.
                regex.append(letterRegex(c, j - i));
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
            i = j;
        }
        return Pattern.compile(regex.toString());
    }

    private static String letterRegex(char letter, int count) {
        switch (letter) {
            case 'y':
            case 'Y':
            case 'x':
                // yy reads two digits, and every other count of year letters reads four.
                return count == 2 ? "\\d{2}" : "\\d{4}";
            case 'M':
                // MMMM and longer read a month name, MMM reads three letters, MM reads two digits
                // and M reads one or two.
                return count >= 4 ? "[A-Za-z]+" : count == 3 ? "[A-Za-z]{3}" : count == 2 ? "\\d{2}" : "\\d{1,2}";
            case 'E':
            case 'z':
                return count >= 4 ? "[A-Za-z]+" : "[A-Za-z]{3}";
            case 'a':
                return "[AaPp][Mm]";
            case 'Z':
                // ZZZ and longer read a zone ID with slash-separated parts; Z and ZZ read Z or an
                // offset such as +05:30 or -0800.
                return count >= 3 ? "[A-Za-z][A-Za-z0-9_+\\-]*(?:/[A-Za-z0-9_+\\-]+)*" : "(?:Z|[+-]\\d{2}:?\\d{2})";
            case 'S':
                return "\\d{" + count + "}";
            default:
                // Other letters, such as d, H, m and s, read one or two digits when single and
                // exactly count digits when repeated.
                return count >= 2 ? "\\d{" + count + "}" : "\\d{1,2}";
        }
    }
}
