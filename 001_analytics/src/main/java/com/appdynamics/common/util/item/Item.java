/*
 * Anything with an id of type K, by which Items keys it.
 */
package com.appdynamics.common.util.item;

public interface Item<K> {

    K getId();
}
