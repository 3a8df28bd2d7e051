package com.appdynamics.analytics.framework.adql.parser.arithmetic;

import com.appdynamics.analytics.framework.adql.ADQLException;

/**
 * An Arithmetic exception for the ADQL parser.
 */
public class ADQLArithmeticException extends ADQLException {

    /**
     * Raised by MathOperator for long division by zero and for float modulo.
     */
    public ADQLArithmeticException(String message) {
        super(message);
    }
}
