package com.appdynamics.analytics.shared.rest.client.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Accounts as the account service knows them.
 */
public interface AccountServiceClient {

    /**
     * The configuration of one account.
     */
    @Data
    @Accessors(chain = true)
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Account {
        private String accountName;
        private boolean active;
    }
}
