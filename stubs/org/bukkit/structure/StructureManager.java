// Stand-in for the Paper API: the saved structures, by key.
package org.bukkit.structure;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class StructureManager {
    private final Map<NamespacedKey, Structure> structures = new HashMap<>();

    public Structure getStructure(NamespacedKey key) {
        return structures.get(key);
    }

    public Structure registerStructure(NamespacedKey key, Structure structure) {
        return structures.put(key, structure);
    }
}
