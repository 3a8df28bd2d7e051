/*
 * A pooling non-blocking connection manager that can publish its pool totals as Dropwizard gauges
 * and answers the capacity queries of AdvancedNHttpClientConnectionManager. Both constructors
 * build the pool on the given IO reactor, one also taking a scheme registry, and then register
 * gauges only when a metric registry is present. Every gauge and query reads getTotalStats() when
 * it is called, so values follow the live pool rather than a snapshot.
 */
package com.appdynamics.analytics.client.common;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;

import org.apache.http.config.Registry;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.nio.conn.SchemeIOSessionStrategy;
import org.apache.http.nio.reactor.ConnectingIOReactor;

public class InstrumentedNClientConnManager extends PoolingNHttpClientConnectionManager implements
    AdvancedNHttpClientConnectionManager {

  public InstrumentedNClientConnManager(
      final ConnectingIOReactor ioreactor,
      final Optional<MetricRegistry> metricRegistry,
      final String name,
      final String metricPrefix) {
    super(ioreactor);
    registerMetrics(metricRegistry, name, metricPrefix);
  }

  public InstrumentedNClientConnManager(
      final ConnectingIOReactor ioreactor,
      final Registry<SchemeIOSessionStrategy> schemaIOSessionRegistry,
      final Optional<MetricRegistry> metricRegistry,
      final String name,
      final String metricPrefix) {
    super(ioreactor, schemaIOSessionRegistry);
    registerMetrics(metricRegistry, name, metricPrefix);
  }

  /**
   * Gauge names join prefix, name and suffix with dots; for example, prefix analytics and name
   * events give analytics.events.leased-connections. With an absent registry nothing is
   * registered.
   */
  private void registerMetrics(
      Optional<MetricRegistry> metricRegistry,
      String name,
      String metricPrefix) {
    if (metricRegistry.isPresent()) {
      registerGauge(metricRegistry.get(),
          MetricRegistry.name(
              metricPrefix,
              name,
              "available-connections"),
          new Gauge<Object>() {
            @Override
            public Object getValue() {
              return InstrumentedNClientConnManager.this.getTotalStats().getAvailable();
            }
          });
      registerGauge(metricRegistry.get(),
          MetricRegistry.name(
              metricPrefix,
              name,
              "leased-connections"),
          new Gauge<Object>() {
            @Override
            public Object getValue() {
              return InstrumentedNClientConnManager.this.getTotalStats().getLeased();
            }
          });
      registerGauge(metricRegistry.get(),
          MetricRegistry.name(
              metricPrefix,
              name,
              "max-connections"),
          new Gauge<Object>() {
            @Override
            public Object getValue() {
              return InstrumentedNClientConnManager.this.getTotalStats().getMax();
            }
          });
      registerGauge(metricRegistry.get(),
          MetricRegistry.name(
              metricPrefix,
              name,
              "pending-connections"),
          new Gauge<Object>() {
            @Override
            public Object getValue() {
              return InstrumentedNClientConnManager.this.getTotalStats().getPending();
            }
          });
    }
  }

  /**
   * Any metric already under the name is removed first, because register throws on a duplicate
   * name; a later manager with the same prefix and name therefore replaces the earlier one's
   * gauges.
   */
  private static <T> void registerGauge(
      MetricRegistry metricRegistry,
      String name,
      Gauge<T> gauge) {
    metricRegistry.remove(name);
    metricRegistry.register(name, gauge);
  }

  @Override
  public double getLeasedToMaxConnectionsRatio() {
    // The cast before dividing keeps the fraction, so 5 leased of 20 max gives 0.25. A max of 0
    // yields NaN or infinity rather than an exception, and because the stats are fetched twice the
    // two numbers may come from different moments.
    return (double)getTotalStats().getLeased()/getTotalStats().getMax();
  }

  @Override
  public int getNumOfMaxConnection(){
    return getTotalStats().getMax();
  }

  @Override
  public int getNumOfPendingRequest() {
    return getTotalStats().getPending();
  }

  @Override
  public int getNumOfAvailableConnection() {
    return getTotalStats().getAvailable();
  }

  @Override
  public int getNumOfLeasedConnection() {
    return getTotalStats().getLeased();
  }
}
