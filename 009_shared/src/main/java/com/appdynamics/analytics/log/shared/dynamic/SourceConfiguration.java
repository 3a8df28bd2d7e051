package com.appdynamics.analytics.log.shared.dynamic;

/**
 * Where a job's log lines come from: files ({@link FileConfiguration}) or syslog ({@link SyslogConfiguration}).
 */
public interface SourceConfiguration {
}
