package com.appdynamics.analytics.framework.adql;

import lombok.Value;

/**
 * Why an asynchronously run ADQL query failed, as handed to AsyncQueryResultHandler.onFailure.
 */
@Value
public class ADQLQueryFailure {
    String message;
    Throwable cause;
}
