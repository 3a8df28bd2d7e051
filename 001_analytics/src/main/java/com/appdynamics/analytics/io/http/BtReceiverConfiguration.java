package com.appdynamics.analytics.io.http;

import com.appdynamics.analytics.pipeline.http.PostReceiverConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The business-transaction receiver: its path and pipeline, and, when authenticate is set, the account name
 * that a POST's path must name and the access key its header must carry.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BtReceiverConfiguration extends PostReceiverConfiguration {

    private boolean authenticate;
    private String accountName;
    private String accessKey;
}
