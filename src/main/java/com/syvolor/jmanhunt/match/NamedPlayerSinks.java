package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.PlayerSinks;
import com.syvolor.jmanhunt.command.TagLocations;
import com.syvolor.jmanhunt.items.ItemStacks;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The tags' player seam for players addressed by name: items given (overflow dropped at their
 * feet), kills (credited to a killer when named), teleports; plus the potion helpers the effect
 * ledger applies doses with.
 */
final class NamedPlayerSinks implements PlayerSinks {
    private final Function<List<ItemSpec>, List<ItemStack>> stacks;
    private final Function<String, Optional<World>> worlds;

    /**
     * @param stacks builds live stacks from item specs (warning about bad ones)
     * @param worlds resolves a world reference
     */
    NamedPlayerSinks(Function<List<ItemSpec>, List<ItemStack>> stacks, Function<String, Optional<World>> worlds) {
        this.stacks = stacks;
        this.worlds = worlds;
    }

    /** The potion effect a dose id names ({@code speed}, {@code minecraft:speed}); null when unknown. */
    static PotionEffectType effectType(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        // Case and surrounding spaces are ignored, and only the minecraft namespace is looked up:
        // " Minecraft:Speed " gives speed.
        String key = id.strip().toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        }
        return Registry.EFFECT.get(NamespacedKey.minecraft(key));
    }

    /**
     * Applies one source's doses to the player; {@code hide} hides the particles. Unknown effects
     * are warned about and skipped.
     */
    static void applyDoses(Player player, List<Effect> doses, boolean hide, Consumer<String> warn, String source,
                           Function<String, PotionEffectType> types) {
        for (Effect dose : doses) {
            PotionEffectType type = types.apply(dose.id());
            if (type == null) {
                warn.accept("Effect '" + dose.id() + "' from " + source + " is unknown; skipping it.");
                continue;
            }
            // A negative duration means infinite; zero is passed on as zero.
            int ticks = dose.ticks() < 0 ? PotionEffect.INFINITE_DURATION : dose.ticks();
            // The effect is not ambient; hide turns the particles off, and the icon follows the
            // dose.
            player.addPotionEffect(new PotionEffect(type, ticks, dose.amplifier(), false, !hide, dose.icon()));
        }
    }

    @Override
    public boolean give(String name, List<ItemSpec> specs) {
        // Only an online player with that exact name is given items; otherwise false and nothing
        // is built.
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            return false;
        }
        for (ItemStack stack : stacks.apply(specs)) {
            // Whatever does not fit is dropped at the player's feet rather than lost.
            ItemStacks.addKeepingOversized(player.getInventory(), stack,
                    overflow -> player.getWorld().dropItem(player.getLocation(), overflow));
        }
        return true;
    }

    /** Kills the named player (credited to {@code killer}); unforced kills spare creative/spectator players. */
    @Override
    public boolean killPlayer(String victim, String killer, boolean force) {
        Player target = exposed(victim, force);
        if (target == null) {
            return false;
        }
        Player credited = killer == null ? null : Bukkit.getPlayerExact(killer);
        // A killer who is offline, unknown or the victim themselves gets no credit.
        if (credited != null && credited != target) {
            target.setKiller(credited);
        }
        target.setHealth(0.0);
        // Reports whether the player is actually dead afterwards rather than assuming the kill
        // took.
        return target.isDead();
    }

    /** Hurts the named player as the damage event allows; unforced damage spares creative/spectator players. */
    @Override
    public boolean damage(String name, double amount, String damager, boolean force) {
        Player target = exposed(name, force);
        if (target == null) {
            return false;
        }
        // A damager who is unnamed or offline makes the damage sourceless.
        target.damage(amount, damager == null ? null : Bukkit.getPlayerExact(damager));
        return true;
    }

    /** The named online player, unless unforced and in creative or spectator mode. */
    private static Player exposed(String name, boolean force) {
        Player target = Bukkit.getPlayerExact(name);
        // Force removes the creative and spectator exemption; an offline player stays null either
        // way.
        boolean spared = target != null && !force
                && (target.getGameMode() == GameMode.CREATIVE || target.getGameMode() == GameMode.SPECTATOR);
        return spared ? null : target;
    }

    @Override
    public boolean teleport(String name, TagLocations.TeleportRequest to) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            return false;
        }
        Optional<World> world = worlds.apply(to.worldRef());
        if (world.isEmpty()) {
            // An unknown world fails the teleport without moving the player.
            return false;
        }
        Location here = player.getLocation();
        // Yaw and pitch not given keep the player's current facing; the teleport's own result is
        // returned.
        return player.teleport(new Location(world.get(), to.x(), to.y(), to.z(),
                to.yaw() == null ? here.getYaw() : to.yaw(),
                to.pitch() == null ? here.getPitch() : to.pitch()));
    }
}
