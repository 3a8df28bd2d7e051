package com.appdynamics.analytics.client.common;

import org.apache.http.nio.conn.NHttpClientConnectionManager;

/**
 * Adds pool statistics to the async connection manager, so callers can gauge load without
 * depending on a concrete pooling class.
 */
public interface AdvancedNHttpClientConnectionManager extends NHttpClientConnectionManager {
  /**
   *
   * @return Ratio of the number of leased connections over the number of maximum connections
   */
  double getLeasedToMaxConnectionsRatio();

  /**
   *
   * @return The maximum number of connections allocated to the manager
   */
  int getNumOfMaxConnection();

  /**
   *
   * @return The current number of requests pending in the connection managers queue
   */
  int getNumOfPendingRequest();

  /**
   *
   * @return The current number of connections available for allocation
   */
  int getNumOfAvailableConnection();

  /**
   *
   * @return The number of leased connections
   */
  int getNumOfLeasedConnection();
}
