// Stand-in for the Paper API: a namespace:key identifier.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (!NAMESPACE.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        // No length limit is checked here, while Bukkit also rejects keys whose "namespace:key"
        // text reaches 256 characters.
        if (!KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** "ns:key" or "key" (minecraft); null when either part is not valid. */
    public static NamespacedKey fromString(String text) {
        // An empty string gives null here, while Bukkit's fromString throws
        // IllegalArgumentException.
        String[] parts = text.split(":", -1);
        if (parts.length > 2) return null;
        String ns = parts.length == 2 ? (parts[0].isEmpty() ? MINECRAFT : parts[0]) : MINECRAFT;
        String k = parts[parts.length - 1];
        if (!NAMESPACE.matcher(ns).matches() || !KEY.matcher(k).matches()) return null;
        return new NamespacedKey(ns, k);
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
