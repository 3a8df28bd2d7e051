/*
 * Declares the operations for managing a global account's API keys: adding, listing, changing a
 * key's description or enabled status, and deleting. Every call is authorized with the account
 * name plus an access key and may throw RestException.
 */
package com.appdynamics.analytics.shared.rest.client.auth.apikey;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;

import java.util.List;

public interface ApiKeyStoreClient extends PingableClient {

    public void addKey(String globalAccountName, String accessKey, ApiKeyInfo apiKeyInfo) throws RestException;

    public List<ApiKeyInfo> getApiKeyConfigurations(String globalAccountName, String accessKey) throws RestException;

    /**
     * Existing keys are addressed by their suffix rather than the full key, here and in the status
     * and delete calls.
     */
    public void updateKeyDescription(String globalAccountName, String accessKey, String apiKeySuffix, String newDescription) throws RestException;

    public void updateKeyStatus(String globalAccountName, String accessKey, String apiKeySuffix, boolean newStatus) throws RestException;

    public void deleteKey(String globalAccountName, String accessKey, String apiKeySuffix) throws RestException;
}
