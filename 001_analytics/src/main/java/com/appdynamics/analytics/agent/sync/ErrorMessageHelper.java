package com.appdynamics.analytics.agent.sync;

import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.RestException;

import java.net.ConnectException;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.conn.HttpHostConnectException;

/**
 * This class is responsible for logging error messages in the logs to help the customer when we can't sync with the controller
 *
 */

@Slf4j
public class ErrorMessageHelper {

    /**
     * generates a friendly log message upon catching a {@link RestException}
     *
     * @param contextMessage specific context, usually a resource path of some kind
     * @param e              exception thrown by the client
     */
    public static void logFriendlyErrorMessage(final String contextMessage, final RestException e) {

        // Only 401, 404 and 500 get tailored messages, logged without a stack trace. Any other
        // status falls through to the generic error, which logs the exception.
        if (e.getStatusCode() == 401) { //UNAUTHORIZED
            log.error("Analytics agent failed to authenticate controller {} endpoint. Please verify the customer name, global " +
                    "account name, and access key are configured in the analytics-agent.properties", contextMessage);
        } else if (e.getStatusCode() == 404) { //NOT FOUND
            log.warn("Analytics agent failed to find the controller {} endpoint. This can happen if the  controller version is " +
                    "earlier than 4.3.", contextMessage);
        } else if (e.getStatusCode() == 500) { //Server error
            log.error("Analytics agent failed to communicate with the controller {} endpoint due to a server error. The controller may be " +
                    "temporarily experiencing problems, if this persists please check the controller logs.", contextMessage);
        } else {
            // There is one placeholder and two arguments, so SLF4J treats the trailing exception
            // as the throwable and logs its stack trace.
            log.error("Analytics agent failed to communicate with the controller {} endpoint.", contextMessage, e);
        }
    }


    /**
     * generates a friendly log message upon catching a {@link ClientException}
     *
     * @param contextMessage specific context, usually a resource path of some kind
     * @param e              exception thrown by the client
     */
    public static void logFriendlyErrorMessage(final String contextMessage, final ClientException e) {

        // These checks look only at the direct cause. A connection failure wrapped more deeply
        // reaches the generic message, which logs the full exception.
        if (e.getCause() instanceof ConnectException && !(e.getCause() instanceof HttpHostConnectException)) {
            log.error("Analytics agent failed to connect to the controller {} endpoint. This can happen when the connection is " +
                      "refused remotely, or when there is no process listening on the remote address/port. Please check to see if the controller " +
                      "address is configured correctly and is running.",
                    contextMessage);
        } else if (e.getCause() instanceof HttpHostConnectException) {
            final HttpHostConnectException hostConnectException = (HttpHostConnectException) e.getCause();
            log.error("Analytics agent failed to connect to the controller {} endpoint. There was an error while attempting to connect a " +
                            "socket to the controller address and port at {}. Please check to see if the controller address is configured correctly " +
                            "and is running.",
                    contextMessage, hostConnectException.getHost());
        } else {
            // The trailing exception is logged with its stack trace, so unexpected client failures
            // keep their full cause chain.
            log.error("Analytics agent failed to connect to the controller {} endpoint.", contextMessage, e);
        }

    }

}
