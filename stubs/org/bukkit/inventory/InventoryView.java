// Stand-in for the Paper API: an open inventory screen.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public record InventoryView(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer) {
}
