/*
 * Sends those admin calls as HTTP requests under /v1/admin/accounts, built through the inherited
 * request factory. Each method first checks its arguments, then adds an Authorization header built
 * from the encoded access key, and expects one specific reply status.
 */
package com.appdynamics.analytics.shared.rest.client.admin.accounts;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;

public class RestAccountsServiceClient extends DropwizardClient implements AccountsServiceClient {

	private static final String BASE_URI = "/v1/admin/accounts";

	protected RestAccountsServiceClient(ObjectMapper mapper, CloseableHttpClient httpClient, URI baseUri) {
		super(mapper, httpClient, baseUri);
	}

	/**
	 * Sets the base path so every request path starts at /v1/admin/accounts; the caller supplies
	 * only scheme, host and port.
	 */
	public static AbstractAnalyticsClient.Builder<RestAccountsServiceClient> builder(String scheme, String host, int port) {
		return AbstractAnalyticsClient.builder(RestAccountsServiceClient.class, scheme, host, port).basePath(BASE_URI);
	}

	@Override
	public boolean isAccountActive(String encodedAccessKey, String accountName) {
		// Null or blank keys and names are rejected with IllegalArgumentException before any
		// request is sent.
		checkArgument(StringUtils.isNotBlank(encodedAccessKey));
		checkArgument(StringUtils.isNotBlank(accountName));

		// Sends GET /v1/admin/accounts/{accountName}/active accepting plain text, reads the body
		// as a Boolean, and expects status 200.
		return this.getRequestFactory().get()
				.appendPath(accountName)
				.appendPath("active")
				.addHeader("Authorization", buildSystemAuthzHeader(encodedAccessKey))
				.addHeader("Accept", "text/plain")
				.expecting(HttpStatus.SC_OK)
				.execute(Boolean.class);
	}

	@Override
	public boolean isEventTypeActiveForAccount(String encodedAccessKey, String accountName, String eventType) {
		checkArgument(StringUtils.isNotBlank(encodedAccessKey));
		checkArgument(StringUtils.isNotBlank(accountName));
		checkArgument(StringUtils.isNotBlank(eventType));

		// Same as the account check, but the event type follows the account name, giving
		// /v1/admin/accounts/{accountName}/{eventType}/active.
		return this.getRequestFactory().get()
				.appendPath(accountName, eventType)
				.appendPath("active")
				.addHeader("Authorization", buildSystemAuthzHeader(encodedAccessKey))
				.addHeader("Accept", "text/plain")
				.expecting(HttpStatus.SC_OK)
				.execute(Boolean.class);
	}

	@Override
	public void accountConfigurationsUpdated(String encodedAccessKey, List<AccountServiceClient.Account> accountConfigurations){
		checkArgument(StringUtils.isNotBlank(encodedAccessKey));
		// An empty list passes and is still posted; only null is rejected, with
		// NullPointerException.
		checkNotNull(accountConfigurations);

		// Posts the list as the request body to /v1/admin/accounts/updated and expects 204 with no
		// reply body.
		this.getRequestFactory().post()
				.appendPath("updated")
				.addHeader("Authorization", buildSystemAuthzHeader(encodedAccessKey))
				.setRequestEntity(accountConfigurations)
				.expecting(HttpStatus.SC_NO_CONTENT)
				.executeExpectingNoContent();
	}
}
