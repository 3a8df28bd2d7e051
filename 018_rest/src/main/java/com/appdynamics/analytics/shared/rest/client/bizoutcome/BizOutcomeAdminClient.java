/*
 * Declares a pingable admin client contract that lists the business outcome definition names
 * deployed for an account.
 */
package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import com.appdynamics.analytics.client.common.PingableClient;

import java.util.List;

public interface BizOutcomeAdminClient extends PingableClient {

    List<String> getDeployedBizOutcomeDefinitionNames(String accountName, String key);
}
