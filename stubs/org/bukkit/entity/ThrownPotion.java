// Stand-in for the Paper API: a thrown splash or lingering potion.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ThrownPotion extends Projectile {
    private ItemStack item = new ItemStack(Material.SPLASH_POTION);

    public ThrownPotion(UUID id, Location location) {
        super(id, EntityType.SPLASH_POTION, location);
    }

    public ItemStack getItem() { return item.clone(); }
    /**
     * Takes any item without checks; Paper throws for non-potions.
     */
    public void setItem(ItemStack item) { this.item = item.clone(); }
}
