// Stand-in for the Paper API: a named world rule, keyed in the minecraft namespace, with the type
// of its values (Boolean or Integer) and the value a new world starts with.
package org.bukkit;

public record GameRule<T>(NamespacedKey getKey, Class<T> getType, T defaultValue) implements Keyed {
}
