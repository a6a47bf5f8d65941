// Stand-in for the Paper API: a player's body, with inventory and game mode.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private ItemStack activeItem;

    public HumanEntity(UUID id, EntityType type, Location location) {
        super(id, type, location);
    }

    public PlayerInventory getInventory() { return inventory; }

    /** Starts using (eating, drawing, raising) the item in the hand, as a held right click does. */
    public void startUsingItem(EquipmentSlot hand) {
        activeItem = hand == EquipmentSlot.HAND ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
    }

    public void clearActiveItem() { activeItem = null; }
    public boolean isHandRaised() { return activeItem != null; }
    /** The item in use; air when none. */
    public ItemStack getActiveItem() { return activeItem == null ? new ItemStack(org.bukkit.Material.AIR, 0) : activeItem; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory, this);
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    /** The open view, or the own inventory when none is open. */
    public InventoryView getOpenInventory() {
        // With nothing open, the top here is the own inventory; on the server it is the 2x2
        // crafting grid.
        return openView != null ? openView : new InventoryView(inventory, inventory, this);
    }
}
