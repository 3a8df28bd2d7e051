/*
 * Reads feature settings from a remote /v1/feature endpoint and returns them as typed values, with
 * a default supplied by the caller. Each typed getter passes a small extractor function to one
 * generic lookup. That lookup asks a per-instance cache keyed by feature name, account and access
 * key, and a cache miss sends an authenticated GET for that feature. A failed fetch is cached as
 * an empty result, so the getters return their defaults until that entry expires.
 */
package com.appdynamics.analytics.shared.rest.client.feature;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.feature.FeatureDto;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.beans.ConstructorProperties;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
public class DefaultFeatureClient extends DropwizardClient implements FeatureClient {
    private static final String BASE_URI = "/v1/feature";
    /**
     * Extractors pull one typed field out of a fetched FeatureDto. Each returns null for a null
     * input, and the generic lookup reads a null result as a signal to use the default.
     */
    private static final Function<FeatureDto, Boolean> GET_BOOLEAN_VALUE = new Function<FeatureDto, Boolean>() {
        @Nullable
        @Override
        public Boolean apply(@Nullable FeatureDto input) {
            return input != null ? input.getBooleanValue() : null;
        }
    };

    private static final Function<FeatureDto, Integer> GET_INT_VALUE = new Function<FeatureDto, Integer>() {
        @Nullable
        @Override
        public Integer apply(@Nullable FeatureDto input) {
            return input != null ? input.getIntValue() : null;
        }
    };

    private static final Function<FeatureDto, String> GET_STRING_VALUE = new Function<FeatureDto, String>() {
        @Nullable
        @Override
        public String apply(@Nullable FeatureDto input) {
            return input != null ? input.getStringValue() : null;
        }
    };

    private static final Function<FeatureDto, List<String>> GET_STRING_LIST_VALUES = new Function<FeatureDto, List<String>>() {
        @Nullable
        @Override
        public List<String> apply(@Nullable FeatureDto input) {
            return input != null ? input.getStringListValues() : null;
        }
    };

    /**
     * Entries expire five minutes after they are loaded and the cache holds at most 1000 keys, so
     * a changed feature value can take up to five minutes to show.
     */
    private final LoadingCache<CacheKey, Optional<FeatureDto>> cache = CacheBuilder.<CacheKey, Optional<FeatureDto>>newBuilder()
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .maximumSize(1000)
            .build(new CacheLoader<CacheKey, Optional<FeatureDto>>() {
                @Override
                public Optional<FeatureDto> load(CacheKey key) {
                    try {
                        return Optional.of(getFeature(key.getAccountName(), key.getAccessKey(), key.getFeatureName()));
                    } catch (RestException e) {
                        // A RestException is logged and cached as an absent value instead of being
                        // thrown, so that key is not fetched again until the entry expires.
                        log.warn("Error retrieving feature [{}]", key.featureName, e);
                        return Optional.absent();
                    }
                }
            });

    @Getter
    @EqualsAndHashCode
    private static class CacheKey {
        private final String featureName;
        private final String accountName;
        private final String accessKey;

        @ConstructorProperties({"featureName", "accountName", "accessKey"})
        public CacheKey(String featureName, String accountName, String accessKey) {
            this.featureName = featureName;
            this.accountName = accountName;
            this.accessKey = accessKey;
        }
    }

    public DefaultFeatureClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        super(mapper, client, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<DefaultFeatureClient> builder(String scheme, String hostName, int port) {
        return AbstractAnalyticsClient.builder(DefaultFeatureClient.class, scheme, hostName, port).basePath(BASE_URI);
    }

    /**
     * Appends the feature name to the /v1/feature base path, sends a GET with an Authorization
     * header built from the account name and access key, expects 200 and maps the body to a
     * FeatureDto.
     */
    private FeatureDto getFeature(String accountName, String accessKey, String featureName) {
        return getRequestFactory().get()
                .appendPath(featureName)
                .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
                .expecting(HttpStatus.SC_OK)
                .execute(FeatureDto.class);
    }

    @Override
    public boolean getBooleanFeature(String accountName, String accessKey, String featureName, boolean defaultValue) {
        return getFeatureValue(accountName, accessKey, featureName, defaultValue, GET_BOOLEAN_VALUE);
    }

    @Override
    public int getIntFeature(String accountName, String accessKey, String featureName, int defaultValue) {
        return getFeatureValue(accountName, accessKey, featureName, defaultValue, GET_INT_VALUE);
    }

    @Override
    public String getStringFeature(String accountName, String accessKey, String featureName, String defaultValue) {
        return getFeatureValue(accountName, accessKey, featureName, defaultValue, GET_STRING_VALUE);
    }

    @Override
    public List<String> getStringListFeature(String accountName, String accessKey, String featureName, List<String> defaultValue) {
        return getFeatureValue(accountName, accessKey, featureName, defaultValue, GET_STRING_LIST_VALUES);
    }

    /**
     * Loads through the cache, applies the extractor, and returns defaultValue when the fetch
     * failed or the extracted field is null. For example, getIntFeature(..., 10) on a feature
     * whose int value is null returns 10.
     */
    private <T> T getFeatureValue(String accountName, String accessKey, String featureName, T defaultValue, Function<FeatureDto, T> getDtoValue) {
        Optional<FeatureDto> featureDtoOptional;
        try {
            featureDtoOptional = cache.get(new CacheKey(featureName, accountName, accessKey));
        } catch (ExecutionException e) {
            // Checked failures from loading arrive wrapped in ExecutionException and are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        if (featureDtoOptional.isPresent()) {
            T dtoValue = getDtoValue.apply(featureDtoOptional.get());
            if (dtoValue != null) {
                return dtoValue;
            }
        }
        return defaultValue;
    }

}
