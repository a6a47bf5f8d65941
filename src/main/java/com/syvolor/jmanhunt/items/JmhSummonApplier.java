package com.syvolor.jmanhunt.items;

import com.syvolor.jmanhunt.command.PlayerSinks;
import com.syvolor.jmanhunt.command.TagLists;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Explosive;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Bukkit-backed half of the JMH summon vocabulary: stamps a parsed {@link JmhSummonData}
 * onto a just-spawned entity. Every attribute is independently guarded, so a call that
 * fails (or an entity type that does not support it) warns and skips that single key
 * rather than losing the spawn or the other attributes.
 */
public final class JmhSummonApplier {

    private JmhSummonApplier() {}

    /** Stamp {@code data} onto a freshly-spawned {@code entity}; independently-safe. */
    public static void apply(Entity entity, JmhSummonData data, Consumer<String> warn,
            Function<String, Component> text, String op, String tag) {
        // The order matters: pos and rotation teleport before motion sets velocity, and the recall
        // tag is stamped last. Each step warns on its own failure without stopping the rest.
        data.name().ifPresent(name -> applyName(entity, name, warn, text, op, tag));
        data.glow().ifPresent(glow -> applyGlow(entity, glow, warn, op, tag));
        data.persistence().ifPresent(keep -> applyPersistence(entity, keep, warn, op, tag));
        data.owner().ifPresent(owner -> applyOwner(entity, owner, warn, op, tag));
        data.pos().ifPresent(pos -> applyPos(entity, pos, warn, op, tag));
        data.rotation().ifPresent(rot -> applyRotation(entity, rot, warn, op, tag));
        data.explosionPower().ifPresent(power -> applyExplosionPower(entity, power, warn, op, tag));
        data.motion().ifPresent(motion -> applyMotion(entity, motion, warn, op, tag));
        data.tntFuse().ifPresent(fuse -> applyTntFuse(entity, fuse, warn, op, tag));
        if (!data.potions().isEmpty()) applyPotion(entity, data.potions(), warn, op, tag);
        // The recall tag goes through the same normaliser and key as item tags.
        data.tag().ifPresent(t -> applyTag(entity, t, warn, op, tag));
    }

    /**
     * Stamp the summon's recall {@code tag} through {@link JmhItemApplier}'s shared key,
     * both as persistent data and as a scoreboard tag. Each step is guarded on its own.
     */
    private static void applyTag(Entity entity, String tag, Consumer<String> warn, String op, String tagText) {
        String key = JmhItemApplier.normalizeTag(tag);
        // A tag that normalises to blank is skipped silently, so no empty key is ever written.
        if (key.isBlank()) return;
        try {
            entity.getPersistentDataContainer().set(JmhItemApplier.tagKey(key),
                    PersistentDataType.BOOLEAN, Boolean.TRUE);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon tag '" + tag
                    + "' failed (" + e.getClass().getSimpleName() + "); skipping: " + tagText);
            // If the persistent mark fails, the scoreboard tag is not added, so an entity never
            // carries the scoreboard tag without the data mark.
            return;
        }
        // addScoreboardTag returns false when the entity's tag cap is reached.
        try {
            if (!entity.addScoreboardTag(key)) {
                warn.accept("Tag <" + op + "> JMH summon tag '" + tag
                        + "' hit the scoreboard tag cap; skipping it: " + tagText);
            }
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon tag '" + tag
                    + "' failed (" + e.getClass().getSimpleName() + "); skipping: " + tagText);
        }
    }

    /** Set the custom name through the text formatter, falling back to the literal
     * text, then set its visibility. */
    private static void applyName(Entity entity, JmhSummonData.NameEntry name, Consumer<String> warn,
            Function<String, Component> text, String op, String tag) {
        try {
            // The formatter may reject the text. In that case the name falls back to the
            // unformatted literal below.
            entity.customName(text.apply(name.text()));
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon name failed (" + e.getClass().getSimpleName()
                    + "); keeping it literal: " + tag);
            entity.customName(Component.text(name.text()));
        }
        try {
            entity.setCustomNameVisible(name.visible());
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon visibility failed (" + e.getClass().getSimpleName()
                    + "): " + tag);
        }
    }

    private static void applyGlow(Entity entity, boolean glow, Consumer<String> warn, String op, String tag) {
        try {
            entity.setGlowing(glow);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon glow failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /** Set whether the entity is persistent. */
    private static void applyPersistence(Entity entity, boolean persistent, Consumer<String> warn,
            String op, String tag) {
        try {
            entity.setPersistent(persistent);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon persistence failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /**
     * Route {@code owner} by entity kind: a tameable mob's owner, a projectile's shooter,
     * or primed TNT's source. Any other entity is warned about, not silently skipped.
     */
    private static void applyOwner(Entity entity, String owner, Consumer<String> warn, String op, String tag) {
        // The checks run in order and the first match wins, so each entity gets at most one kind
        // of owner.
        if (entity instanceof Tameable tame) {
            try {
                // A tameable owner is looked up as an offline player, so the owner need not be
                // online. Shooters and TNT sources, by contrast, need an online player.
                UUID id = parsePlayerId(owner);
                tame.setOwner(id != null ? Bukkit.getOfflinePlayer(id) : Bukkit.getOfflinePlayer(owner));
            } catch (LinkageError | Exception e) {
                warn.accept("Tag <" + op + "> JMH summon owner failed (" + e.getClass().getSimpleName() + "): " + tag);
            }
            return;
        }
        if (entity instanceof Projectile projectile) {
            applyShooter(projectile, owner, warn, op, tag);
            return;
        }
        if (entity instanceof TNTPrimed primed) {
            applyTntSource(primed, owner, warn, op, tag);
            return;
        }
        // An entity of any other kind ignores owner and only gets this warning.
        warn.accept("Tag <" + op
                + "> JMH summon 'owner' needs a tameable mob, a projectile, or primed TNT: " + tag);
    }

    /** Set a projectile's shooter to the online player named or identified by {@code owner}. */
    private static void applyShooter(Projectile projectile, String owner, Consumer<String> warn, String op, String tag) {
        Player shooter = resolveOnlinePlayer(owner);
        if (shooter == null) {
            warn.accept("Tag <" + op + "> JMH summon 'owner' needs an online player: " + tag);
            return;
        }
        try {
            projectile.setShooter(shooter);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon owner failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /** Set primed TNT's source to the online player named or identified by {@code owner}. */
    private static void applyTntSource(TNTPrimed primed, String owner, Consumer<String> warn, String op, String tag) {
        Player source = resolveOnlinePlayer(owner);
        if (source == null) {
            warn.accept("Tag <" + op + "> JMH summon 'owner' needs an online player: " + tag);
            return;
        }
        try {
            primed.setSource(source);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon owner failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /** Exact online name first, then a UUID; null if neither finds an online player. */
    private static Player resolveOnlinePlayer(String owner) {
        // An exact online name is tried first, so a name that happens to look like a UUID string
        // still resolves by name.
        Player named = Bukkit.getPlayerExact(owner);
        if (named != null) return named;
        UUID id = parsePlayerId(owner);
        // A well-formed UUID of a player who is offline still gives null.
        return id == null ? null : Bukkit.getPlayer(id);
    }

    /** A UUID either as a list of four 32-bit ints (most significant first) or in
     * any {@link UUID#fromString} form; null if unparsable. */
    private static UUID parsePlayerId(String owner) {
        String value = owner.strip();
        if (TagLists.isList(value)) {
            List<String> parts = new ArrayList<>();
            for (String part : TagLists.parse(value)) parts.add(part.strip());
            // Only exactly four integers form an id; three or five give null.
            if (parts.size() != 4) return null;
            try {
                long w1 = Long.parseLong(parts.get(0));
                long w2 = Long.parseLong(parts.get(1));
                long w3 = Long.parseLong(parts.get(2));
                long w4 = Long.parseLong(parts.get(3));
                // Each word is masked to its low 32 bits before the OR, so a negative int does not
                // sign-extend over the high word. For example [1, 2, 3, 4] gives most-significant
                // bits 0x0000000100000002, and a second word of -1 contributes 0xFFFFFFFF, not all
                // ones.
                return new UUID((w1 << 32) | (w2 & 0xFFFFFFFFL), (w3 << 32) | (w4 & 0xFFFFFFFFL));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Move the entity to {@code [x, y, z]}, keeping its world and facing. */
    private static void applyPos(Entity entity, double[] pos, Consumer<String> warn, String op, String tag) {
        try {
            // Starting from the current location keeps the world, yaw and pitch; only x, y and z
            // are replaced.
            Location loc = entity.getLocation();
            loc.setX(pos[0]);
            loc.setY(pos[1]);
            loc.setZ(pos[2]);
            entity.teleport(loc);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon pos failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /** Turn the entity to {@code [yaw, pitch]} in place. */
    private static void applyRotation(Entity entity, double[] rot, Consumer<String> warn, String op, String tag) {
        try {
            // Only yaw and pitch change, so when pos was applied first, that new position is kept.
            Location loc = entity.getLocation();
            loc.setYaw((float) rot[0]);
            loc.setPitch((float) rot[1]);
            entity.teleport(loc);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon rotation failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /** The initial velocity, applied after the position and rotation teleports. */
    private static void applyMotion(Entity entity, double[] motion, Consumer<String> warn, String op, String tag) {
        try {
            entity.setVelocity(new Vector(motion[0], motion[1], motion[2]));
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon motion failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /**
     * The blast size: {@code setYield} for an explosive, {@code setExplosionRadius}
     * (rounded to whole blocks) for a creeper. Any other type warns and skips.
     */
    private static void applyExplosionPower(Entity entity, double power, Consumer<String> warn, String op, String tag) {
        if (entity instanceof Explosive explosive) {
            try {
                // An explosive takes the power as a float yield unchanged.
                explosive.setYield((float) power);
            } catch (LinkageError | Exception e) {
                warn.accept("Tag <" + op + "> JMH summon explosion power failed (" + e.getClass().getSimpleName() + "): " + tag);
            }
        } else if (entity instanceof Creeper creeper) {
            try {
                // A creeper radius is whole blocks, rounded half up: 2.5 becomes 3 and 2.4 becomes
                // 2.
                creeper.setExplosionRadius((int) Math.round(power));
            } catch (LinkageError | Exception e) {
                warn.accept("Tag <" + op + "> JMH summon explosion power failed (" + e.getClass().getSimpleName() + "): " + tag);
            }
        } else {
            // Any other entity ignores explosion_power.
            warn.accept("Tag <" + op + "> JMH summon 'explosion_power' needs an explosive or a creeper: " + tag);
        }
    }

    /**
     * The fuse in ticks: set directly on primed TNT; on a creeper the maximum fuse is
     * set first, then the current fuse. Any other type warns and skips.
     */
    private static void applyTntFuse(Entity entity, int fuse, Consumer<String> warn, String op, String tag) {
        if (entity instanceof TNTPrimed primed) {
            try {
                primed.setFuseTicks(fuse);
            } catch (LinkageError | Exception e) {
                warn.accept("Tag <" + op + "> JMH summon TNT fuse failed (" + e.getClass().getSimpleName() + "): " + tag);
            }
        } else if (entity instanceof Creeper creeper) {
            try {
                // The maximum is set before the current fuse, so the current fuse never exceeds
                // the maximum at the moment it is set.
                creeper.setMaxFuseTicks(fuse);
                creeper.setFuseTicks(fuse);
            } catch (LinkageError | Exception e) {
                warn.accept("Tag <" + op + "> JMH summon TNT fuse failed (" + e.getClass().getSimpleName() + "): " + tag);
            }
        } else {
            // Any other entity ignores tnt_fuse.
            warn.accept("Tag <" + op + "> JMH summon 'tnt_fuse' needs primed TNT or a creeper: " + tag);
        }
    }

    /**
     * Add each dose as a custom effect on a thrown potion's item, then write the item
     * back. Only a thrown potion with potion meta is accepted.
     */
    private static void applyPotion(Entity entity, List<PlayerSinks.Effect> doses, Consumer<String> warn,
            String op, String tag) {
        // Any entity that is not a thrown potion ignores potion doses.
        if (!(entity instanceof ThrownPotion thrown)) {
            warn.accept("Tag <" + op + "> JMH summon 'potion' needs a splash or lingering potion: " + tag);
            return;
        }
        try {
            ItemStack brew = thrown.getItem();
            // An item without potion meta gets the same warning as a non-potion entity.
            if (!(brew.getItemMeta() instanceof PotionMeta meta)) {
                warn.accept("Tag <" + op + "> JMH summon 'potion' needs a splash or lingering potion: " + tag);
                return;
            }
            // Each dose is guarded on its own, so one unknown effect does not stop the others.
            for (PlayerSinks.Effect dose : doses) {
                applyDose(meta, dose, warn, op, tag);
            }
            // The edited meta only takes effect once it is written back to the item and the item
            // back to the entity.
            brew.setItemMeta(meta);
            thrown.setItem(brew);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon potion failed (" + e.getClass().getSimpleName() + "): " + tag);
        }
    }

    /** Add one dose to the meta; an unknown or failing effect is skipped alone. */
    private static void applyDose(PotionMeta meta, PlayerSinks.Effect dose, Consumer<String> warn,
            String op, String tag) {
        try {
            PotionEffectType type = JmhItemApplier.resolvePotion(dose.id());
            if (type == null) {
                warn.accept("Tag <" + op + "> JMH summon potion '" + dose.id() + "' is unknown; skipping: " + tag);
                return;
            }
            // The effect is not ambient and shows particles. Passing true replaces any existing
            // effect of the same type on the meta instead of keeping both.
            meta.addCustomEffect(new PotionEffect(type, dose.ticks(), dose.amplifier(), false, true,
                    dose.icon()), true);
        } catch (LinkageError | Exception e) {
            warn.accept("Tag <" + op + "> JMH summon potion '" + dose.id() + "' failed ("
                    + e.getClass().getSimpleName() + "); skipping: " + tag);
        }
    }
}
