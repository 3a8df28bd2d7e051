/*
 * Holds a keyword argument's value, already checked and converted by the given extractor at
 * construction, together with the state that says whether it was set.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

abstract class TypedKeywordArgument<T> {

    private final T value;
    /**
     * Holds the `KeywordState`, despite the field's name. `isSet()` below delegates to it.
     */
    private final KeywordState isSet;

    public TypedKeywordArgument(ConstantReference value, KeywordState keywordState,
        KeywordValueExtractor<T> validator) {
        this.value = validator.checkValue(value);
        this.isSet = keywordState;
    }

    public boolean isSet() {
        return isSet.isSet();
    }

    public T getValue() {
        return value;
    }
}
