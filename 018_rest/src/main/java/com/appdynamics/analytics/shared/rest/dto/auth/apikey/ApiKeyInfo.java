package com.appdynamics.analytics.shared.rest.dto.auth.apikey;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An API key of an account. The key is addressed by its suffix; description and enabled can be
 * changed later.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiKeyInfo {
    private String apiKey;
    private String apiKeySuffix;
    private String description;
    private boolean enabled;
    private Set<ApiType> apiTypes;
}
