// Stand-in for the Paper API: the hands an entity uses items from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
