/*
 * Wraps a string-valued keyword argument. Its one shared, stateless extractor accepts only string
 * constants, reads them with `asString`, and gives "string" as the type name for error reports.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

class StringKeywordArgument extends TypedKeywordArgument<String> {

    private static final String TYPE_NAME_FOR_ERROR = "string";

    /**
     * One instance serves every string argument, since it holds no state. The check and the
     * conversion run once, in the superclass constructor.
     */
    private static final KeywordValueExtractor<String> EXTRACTOR =
        new KeywordValueExtractor<String>() {
            @Override
            protected boolean isValid(ConstantReference value) {
                return value.isString();
            }

            @Override
            protected String getValue(ConstantReference value) {
                return value.asString();
            }

            @Override
            protected String getTypeNameForError() {
                return TYPE_NAME_FOR_ERROR;
            }
        };

    private StringKeywordArgument(ConstantReference value,
        KeywordState keywordState) {
        super(value, keywordState, EXTRACTOR);
    }

    public static StringKeywordArgument from(ConstantReference value, KeywordState keywordState) {
        return new StringKeywordArgument(value, keywordState);
    }
}
