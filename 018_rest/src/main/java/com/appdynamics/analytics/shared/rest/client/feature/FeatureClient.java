/*
 * Declares typed lookups of a named feature for an account and access key. Each lookup takes a
 * default value of the same type as its result.
 */
package com.appdynamics.analytics.shared.rest.client.feature;

import java.util.List;

public interface FeatureClient {
    boolean getBooleanFeature(String accountName, String accessKey, String featureName, boolean defaultValue);

    int getIntFeature(String accountName, String accessKey, String featureName, int defaultValue);

    String getStringFeature(String accountName, String accessKey, String featureName, String defaultValue);

    List<String> getStringListFeature(String accountName, String accessKey, String featureName, List<String> defaultValue);
}
