/*
 * Declares the account admin calls: asking whether an account, or one event type under it, is
 * active, and reporting updated account configurations, each carrying an encoded access key.
 */
package com.appdynamics.analytics.shared.rest.client.admin.accounts;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;

import java.util.List;

public interface AccountsServiceClient extends PingableClient {

	boolean isAccountActive(String encodedAccessKey, String accountName);

	boolean isEventTypeActiveForAccount(String encodedAccessKey, String accountName, String eventType);

	void accountConfigurationsUpdated(String encodedAccessKey, List<AccountServiceClient.Account> accountConfigurations);
}
