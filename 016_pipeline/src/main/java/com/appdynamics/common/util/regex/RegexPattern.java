package com.appdynamics.common.util.regex;

import com.appdynamics.common.util.type.ValueType;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A compiled regex with the aliases of its capturing groups: aliases[i] is extracted from group
 * aliasGroupIds[i] and cast to valueTypes[i].
 */
public class RegexPattern {

    private final String regex;
    private final Pattern pattern;
    private String[] aliases;
    private int[] aliasGroupIds;
    private ValueType[] valueTypes;

    public RegexPattern(String regex, Pattern pattern, String[] aliases, int[] aliasGroupIds, ValueType[] valueTypes) {
        this.regex = regex;
        this.pattern = pattern;
        this.aliases = aliases;
        this.aliasGroupIds = aliasGroupIds;
        this.valueTypes = valueTypes;
    }

    public String getRegex() {
        return regex;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String[] getAliases() {
        return aliases;
    }

    public int[] getAliasGroupIds() {
        return aliasGroupIds;
    }

    public ValueType[] getValueTypes() {
        return valueTypes;
    }

    public void setValueTypes(ValueType[] valueTypes) {
        this.valueTypes = valueTypes;
    }

    /**
     * Stops extracting the given alias (compared in lower case, like Constants.RESERVED_FIELDS);
     * the group stays in the regex. Returns whether the alias was there.
     */
    public boolean removeByAlias(String alias) {
        boolean removed = false;
        for (int i = aliases.length - 1; i >= 0; i--) {
            if (aliases[i].toLowerCase(Locale.ROOT).equals(alias.toLowerCase(Locale.ROOT))) {
                aliases = ArrayUtils.remove(aliases, i);
                aliasGroupIds = ArrayUtils.remove(aliasGroupIds, i);
                valueTypes = ArrayUtils.remove(valueTypes, i);
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public String toString() {
        return "RegexPattern(regex=" + regex + ", aliases=" + Arrays.toString(aliases) + ")";
    }
}
