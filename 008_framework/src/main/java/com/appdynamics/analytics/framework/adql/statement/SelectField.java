/*
 * One entry of a select list: either a plain field name or a query function, each with an optional
 * alias. The factories decide which part is set, and asString gives the text that stands for the
 * entry.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.google.common.base.Preconditions;

import java.util.Optional;

class SelectField {
    private final String fieldName;
    private final String alias;
    private final QueryFunction queryFunction;

    public SelectField(final String name, final String alias, final QueryFunction func) {
        // A null name and a null function together throw IllegalArgumentException. Supplying both
        // is accepted, and asString then uses the name.
        Preconditions.checkArgument(name != null || func != null, "Must supply one of field or query function");
        this.fieldName = name;
        this.alias = alias;
        this.queryFunction = func;
    }

    public static SelectField of(final String name) {
        return new SelectField(name, null, null);
    }

    public static SelectField aliased(final String name, final String alias) {
        return new SelectField(name, alias, null);
    }

    public static SelectField functionField(final String alias, final QueryFunction function) {
        return new SelectField(null, alias, function);
    }

    public Optional<String> getAlias() {
        return Optional.ofNullable(alias);
    }

    public String asString() {
        // of("host").asString() gives host; a function entry gives the function's toString.
        return fieldName != null ? fieldName : queryFunction.toString();
    }
}
