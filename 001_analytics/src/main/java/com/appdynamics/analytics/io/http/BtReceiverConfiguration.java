package com.appdynamics.analytics.io.http;

import com.appdynamics.analytics.pipeline.http.AbstractPostReceiver;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The business-transaction receiver's path and pipeline, and, when authenticate is on, the account name that
 * requests name in their path and the access key their header carries.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BtReceiverConfiguration extends AbstractPostReceiver.Configuration {

    private boolean authenticate;
    private String accountName;
    private String accessKey;
}
