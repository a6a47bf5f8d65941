// Stand-in for the Paper API: a player head's meta (its profile is a data component).
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
}
