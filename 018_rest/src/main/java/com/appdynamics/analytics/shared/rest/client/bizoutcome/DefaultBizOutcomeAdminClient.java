/*
 * Implements the business outcome admin client over HTTP: the static builder presets the base path
 * and JSON mapper, and the query method validates its arguments, then sends an authorized GET
 * under that path and reads the JSON body as a list of names.
 */
package com.appdynamics.analytics.shared.rest.client.bizoutcome;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;

public class DefaultBizOutcomeAdminClient extends DropwizardClient implements BizOutcomeAdminClient {

    /**
     * Prefix for every request this client builds; the builder passes it as the base path.
     */
    static final String BASE_PATH = "/biz_outcome/admin";

    protected DefaultBizOutcomeAdminClient(final ObjectMapper mapper,
                                           final CloseableHttpClient client,
                                           final URI baseUri) {
        super(mapper, client, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<DefaultBizOutcomeAdminClient> builder(String scheme,
                                                                                        String host,
                                                                                        int port) {
        // Callers supply only scheme, host and port; the path prefix and Reader's default JSON
        // mapper are preset.
        return AbstractAnalyticsClient.<DefaultBizOutcomeAdminClient>builder(DefaultBizOutcomeAdminClient.class, scheme, host, port)
                .basePath(BASE_PATH)
                .mapper(Reader.DEFAULT_JSON_MAPPER);
    }

    @Override
    public List<String> getDeployedBizOutcomeDefinitionNames(String accountName, String key) {
        // isNotBlank rejects null, empty and whitespace-only values, so an account name of " "
        // fails with IllegalArgumentException before any request is built.
        Preconditions.checkArgument(StringUtils.isNotBlank(accountName), "Account name can't be blank");
        Preconditions.checkArgument(StringUtils.isNotBlank(key), "Key can't be blank");
        // For account a1 the GET path becomes /biz_outcome/admin/a1/definitionNames; only status
        // 200 is declared as expected, and the anonymous TypeReference binds the JSON array body
        // to List<String>.
        return getRequestFactory()
                .get()
                .appendPath(accountName)
                .appendPath("definitionNames")
                .addHeader("Authorization", buildSystemAuthzHeader(key))
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .expecting(200)
                .execute(new TypeReference<List<String>>() {});
    }
}
