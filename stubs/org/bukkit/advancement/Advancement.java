// Stand-in for the Paper API: an advancement, known by its key.
package org.bukkit.advancement;

import org.bukkit.NamespacedKey;

public record Advancement(NamespacedKey getKey) {
}
