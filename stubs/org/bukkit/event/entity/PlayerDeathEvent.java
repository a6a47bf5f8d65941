// Stand-in for the Paper API: a player died; the death message can be replaced or removed, and the
// inventory is kept when the world's keep_inventory rule says so, unless a listener changes it.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.GameRules;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, Component deathMessage) {
        super(player, drops);
        this.deathMessage = deathMessage;
        this.keepInventory = player.getWorld() != null && player.getWorld().getGameRuleValue(GameRules.KEEP_INVENTORY);
    }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }
    public Player getPlayer() { return getEntity(); }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component message) { this.deathMessage = message; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keep) { this.keepInventory = keep; }
}
