package com.appdynamics.common.util.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named registry of items by their id, in the order they were added.
 */
public class Items<K, V extends Item<K>> {

    private final String name;
    protected final Map<K, V> items = new LinkedHashMap<>();

    public Items(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * An item with the same id is replaced.
     */
    public synchronized void add(V item) {
        items.put(item.getId(), item);
    }

    public synchronized V remove(K id) {
        return items.remove(id);
    }

    public synchronized V get(K id) {
        return items.get(id);
    }

    public synchronized Collection<V> getAll() {
        return new ArrayList<>(items.values());
    }
}
