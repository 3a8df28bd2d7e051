/*
 * String keys naming the fields of business transaction records, shared by any code that
 * implements or references this interface.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

public interface BizTxnConstants {

    String BT_NAME_FIELD = "transactionName";

    String BT_TRANSACTION_TIME = "transactionTime";

    String BT_RESPONSE_TIME = "responseTime";

    String BT_REQUEST_EXPERIENCE = "requestExperience";

    String BT_USER_EXPERIENCE = "userExperience";

    String BT_ENTRY_POINT = "entryPoint";

    String BT_SEGMENTS = "segments";

}
