/*
 * Declares meter usage operations: reporting a list of usage records and querying a single usage
 * total. The ping capability comes from PingableClient.
 */
package com.appdynamics.analytics.shared.rest.client.meter;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsage;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsageRequest;

import java.util.List;

public interface MeterServiceClient extends PingableClient {
    Response<Void> updateMetersUsage(String analyticsAccessKey, List<MeterUsage> meterUsageList);

    long getMeterUsage(String analyticsAccessKey, MeterUsageRequest meterUsageRequest);
}
