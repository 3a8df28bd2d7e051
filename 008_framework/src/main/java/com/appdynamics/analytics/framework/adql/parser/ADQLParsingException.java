/*
 * An ADQL client error that can carry a position in the query. Some constructors set no position,
 * one sets only the column and one sets both; any unset position stays 0. The two factories build
 * the messages for a function given a field type it rejects and for a function applied to all
 * fields.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.adql.ADQLClientException;
import com.appdynamics.analytics.framework.addl.EventFieldType;

import lombok.Getter;
import org.antlr.v4.runtime.RecognitionException;

/**
 * Thrown when a query can't be parsed or is not valid ADQL. Carries the line and the column in
 * the query where the fault was found, when they are known.
 */
@Getter
public class ADQLParsingException extends ADQLClientException {
    /**
     * Stays 0 unless the RecognitionException constructor sets it.
     */
    private int line;
    private int charPositionInLine;

    public ADQLParsingException(String message) {
        super(message);
    }

    public ADQLParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ADQLParsingException(String message, int charPositionInLine) {
        super(message);
        this.charPositionInLine = charPositionInLine;
    }

    public ADQLParsingException(String message, RecognitionException cause, int line, int charPositionInLine) {
        super(message, cause);
        this.line = line;
        this.charPositionInLine = charPositionInLine;
    }

    /**
     * Lets code that catches the exception add the column after it has been built.
     */
    public void setCharPositionInLine(int charPositionInLine) {
        this.charPositionInLine = charPositionInLine;
    }

    public static ADQLParsingException wrongArgumentTypeException(String functionName, EventFieldType inputType) {
        // The type's display name is looked up in QueryConstants.FIELD_TYPE_NAMES; a type missing
        // from that map prints as null.
        return new ADQLParsingException(String.format("Function [%s] can't be applied to a field of type [%s].",
            functionName, QueryConstants.FIELD_TYPE_NAMES.get(inputType)));
    }

    public static ADQLParsingException cannotApplyToAllFieldException(String functionName) {
        return new ADQLParsingException(String.format("Function [%s] can't be applied to all fields (*).", functionName));
    }
}
