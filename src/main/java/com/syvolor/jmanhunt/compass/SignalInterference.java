package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.raycast.BukkitWorldQuery;
import com.syvolor.jmanhunt.raycast.RaycastCore;
import com.syvolor.jmhvalidator.core.script.RayMask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Signal interference: the conditions that jam a hunter's compass.
 * Each enabled check ({@code settings.compass.signal.interference}) tests the sides its
 * {@code check-on} names (HOLDER, TARGET or BOTH); the policy says how many failed checks jam the
 * signal and the chance that a jam is ignored.
 */
public final class SignalInterference {

    private static final String ROOT = "signal.interference.";

    /**
     * This one standing eye height is used for both ends of the line-of-sight ray.
     */
    private static final double EYE_HEIGHT = 1.62;

    private SignalInterference() {}

    /**
     * Why a signal is jammed.
     *
     * @param id         the reason id shown in the actionbar and placeholders (for example
     *                   {@code "altitude"})
     * @param targetSide whether the target's side of the check failed rather than the holder's
     */
    public record Reason(String id, boolean targetSide) {
    }

    /**
     * The reason the holder's signal is jammed, or null when it is clean. The target is null when
     * it is not there to check (a last-seen spot); {@code moved} is how far a player went in the
     * last second.
     */
    static Reason jam(Player holder, Player target, CompassSettingsFacade.Reader s, ToDoubleFunction<Player> moved,
            Random random) {
        if (!s.flag(ROOT + "enabled")) {
            return null;
        }
        List<Reason> failed = new ArrayList<>();
        String stats = "holder.player-stats.";
        side(failed, s, stats + "health", "health", holder, target,
                p -> p.getHealth() < s.number(ROOT + stats + "health.min-health"));
        side(failed, s, stats + "hunger", "hunger", holder, target,
                p -> p.getFoodLevel() < s.whole(ROOT + stats + "hunger.min-hunger"));
        side(failed, s, stats + "experience", "experience", holder, target,
                p -> p.getLevel() < s.whole(ROOT + stats + "experience.min-exp-level"));
        side(failed, s, "holder.movement", "movement", holder, target,
                p -> moved.applyAsDouble(p) >= s.number(ROOT + "holder.movement.threshold-blocks"));
        side(failed, s, "target.invisible", "invisible", holder, target,
                p -> p.isInvisible() || p.getPotionEffect(PotionEffectType.INVISIBILITY) != null);
        side(failed, s, "terrain.altitude", "altitude", holder, target, p -> p.getLocation().getY()
                < s.whole(ROOT + "terrain.altitude.min-y") || p.getLocation().getY() > s.whole(ROOT + "terrain.altitude.max-y"));
        // This counts every matching block up to the build limit, gaps included. With
        // ignore-transparent, solid blocks that do not occlude are not counted.
        side(failed, s, "terrain.underground", "underground", holder, target, p -> overhead(p, m -> m.isOccluding()
                || m.isSolid() && !s.flag(ROOT + "terrain.underground.ignore-transparent"), false)
                > s.whole(ROOT + "terrain.underground.max-blocks-above"));
        // Only the unbroken run of water from the block above the feet counts. The first non-water
        // block ends it.
        side(failed, s, "terrain.underwater", "underwater", holder, target,
                p -> overhead(p, m -> m == Material.WATER, true) > s.whole(ROOT + "terrain.underwater.max-blocks-above"));
        List<String> biomes = s.list(ROOT + "climate.biome.interfere-in");
        side(failed, s, "climate.biome", "biome", holder, target, p -> {
            NamespacedKey biome = p.getLocation().getBlock().getBiome().getKey();
            // A listed biome matches by its full namespaced form or by its bare key.
            return biomes.contains(biome.toString()) || biomes.contains(biome.getKey());
        });
        // With ABOVE the check fails when the spot is not dark. With any other value it fails when
        // the spot is dark.
        side(failed, s, "climate.light-level", "light-level", holder, target, p -> dark(p, s)
                != s.text(ROOT + "climate.light-level.interfere-when").equalsIgnoreCase("ABOVE"));
        // Line of sight is only judged on the target side and is skipped without a target. HIDDEN
        // fails when the target is not seen; any other value fails when it is seen.
        if (s.flag(ROOT + "target.line-of-sight.enabled") && target != null
                && seen(holder, target, s.whole(ROOT + "target.line-of-sight.max-ray-distance"))
                        != s.text(ROOT + "target.line-of-sight.interfere-when").equalsIgnoreCase("HIDDEN")) {
            failed.add(new Reason("line-of-sight", true));
        }
        // Weather is read from the holder's world only. THUNDER needs thunder; any other value
        // needs any storm.
        World sky = holder.getWorld();
        if (s.flag(ROOT + "climate.weather.enabled") && (s.text(ROOT + "climate.weather.interfere-during")
                .equalsIgnoreCase("THUNDER") ? sky.isThundering() : sky.hasStorm())) {
            failed.add(new Reason("weather", false));
        }
        // Each failing side adds an entry, so one check failing on BOTH counts twice toward the
        // requirement. The requirement is at least 1. A bypass chance of 0.25 lets about a quarter
        // of jams through; at 0 or below a jam is never ignored.
        boolean jammed = failed.size() >= Math.max(1, s.whole(ROOT + "policy.required-to-fail"))
                && random.nextDouble() >= s.number(ROOT + "policy.chance-to-bypass");
        // The reported reason is the first failure in check order, so health wins over the others.
        return jammed ? failed.get(0) : null;
    }

    /** One check on the sides its {@code check-on} names, when it is enabled. */
    private static void side(List<Reason> failed, CompassSettingsFacade.Reader s, String path, String id,
            Player holder, Player target, Predicate<Player> fails) {
        if (!s.flag(ROOT + path + ".enabled")) {
            return;
        }
        String on = s.text(ROOT + path + ".check-on");
        // Any value other than TARGET checks the holder and any other than HOLDER checks the
        // target, so an unknown value checks both.
        if (!on.equalsIgnoreCase("TARGET") && fails.test(holder)) {
            failed.add(new Reason(id, false));
        }
        if (!on.equalsIgnoreCase("HOLDER") && target != null && fails.test(target)) {
            failed.add(new Reason(id, true));
        }
    }

    /**
     * The blocks above the player's feet that count: all of them up to the build limit, or only
     * the unbroken run from the head up when {@code run}.
     */
    private static int overhead(Player p, Predicate<Material> counts, boolean run) {
        Location at = p.getLocation();
        int found = 0;
        // The scan starts at the block above the feet and stops below the world's max height.
        for (int y = at.getBlockY() + 1; y < p.getWorld().getMaxHeight(); y++) {
            boolean hit = counts.test(p.getWorld().getBlockAt(at.getBlockX(), y, at.getBlockZ()).getType());
            if (!hit && run) {
                break;
            }
            found += hit ? 1 : 0;
        }
        return found;
    }

    /** Whether the player's spot is darker than the lowest clean block or sky light. */
    private static boolean dark(Player p, CompassSettingsFacade.Reader s) {
        Block feet = p.getLocation().getBlock();
        return feet.getLightFromBlocks() < s.whole(ROOT + "climate.light-level.min-block-light")
                || feet.getLightFromSky() < s.whole(ROOT + "climate.light-level.min-sky-light");
    }

    /** Whether the holder sees the target: in reach, with no occluding block between their eyes. */
    private static boolean seen(Player holder, Player target, int reach) {
        if (holder.getWorld() != target.getWorld()) {
            return false;
        }
        Location a = holder.getLocation();
        Location b = target.getLocation();
        double[] from = {a.getX(), a.getY() + EYE_HEIGHT, a.getZ()};
        double[] to = {b.getX(), b.getY() + EYE_HEIGHT, b.getZ()};
        // The distance is checked first, so the ray is only cast within reach. Players in
        // different worlds never see each other.
        return a.distance(b) <= reach && !RaycastCore.castPoints(from, to, reach, RayMask.BLOCK,
                new BukkitWorldQuery(holder.getWorld(), List::of), Set.of()).hit();
    }
}
