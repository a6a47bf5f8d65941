// Stand-in for the Paper API: tagged values kept on an item or entity.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        // A value stored under another type gives null in this stub, unlike Paper, whose get
        // throws IllegalArgumentException.
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Set<NamespacedKey> getKeys() {
        return Set.copyOf(values.keySet());
    }

    /** A copy, for item meta copies. */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
