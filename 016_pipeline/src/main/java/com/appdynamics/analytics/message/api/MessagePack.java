package com.appdynamics.analytics.message.api;

import lombok.Value;

/**
 * A message with its key, as it goes to the publishing side: for events, the event type and the
 * event's JSON.
 */
@Value
public class MessagePack<K, V> {

    K key;

    V message;
}
