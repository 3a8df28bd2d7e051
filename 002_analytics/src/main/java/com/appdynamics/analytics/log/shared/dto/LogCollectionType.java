package com.appdynamics.analytics.log.shared.dto;

/**
 * How a log source collects: FILE tails files, NETWORK listens for syslog.
 */
public enum LogCollectionType {
    FILE,
    NETWORK
}
