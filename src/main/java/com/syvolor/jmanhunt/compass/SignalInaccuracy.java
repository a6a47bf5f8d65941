package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Signal inaccuracy ({@code settings.compass.signal.inaccuracy}, premium): past the start range the
 * reading wanders around the target, by a share of the range that grows to the cap range; the
 * needle, the distance or both follow the wandered spot. Where a target lingers (the accuracy
 * hotspot), its recent spots close together shrink the error.
 */
final class SignalInaccuracy {

    private static final String ROOT = "signal.inaccuracy.";
    private static final String HOTSPOT = ROOT + "accuracy-hotspot.";

    /** Where the needle points, the distance shown and the accuracy share (1 is exact). */
    record Drift(Location needle, double distance, double accuracy) {
    }

    private final Map<UUID, Deque<Location>> spots = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> sampledAt = new ConcurrentHashMap<>();

    /** Saves where the target stands, once per sample interval, keeping the latest max-points spots. */
    void sample(Player target, CompassSettingsFacade.Reader s, int now) {
        if (!s.flag(HOTSPOT + "enabled")) {
            return;
        }
        UUID id = target.getUniqueId();
        Integer last = sampledAt.get(id);
        // The interval is multiplied by 20, so with now counted in ticks an interval of 3 keeps at
        // most one spot every 60 ticks. The first call for a target always samples.
        if (last != null && now - last < s.whole(HOTSPOT + "sample-interval") * 20) {
            return;
        }
        sampledAt.put(id, now);
        Deque<Location> kept = spots.computeIfAbsent(id, key -> new ArrayDeque<>());
        kept.addLast(target.getLocation());
        // The oldest spots go first. At least the newest spot is kept even when max-points is 0 or
        // negative.
        while (kept.size() > Math.max(1, s.whole(HOTSPOT + "max-points"))) {
            kept.removeFirst();
        }
    }

    /** The reading of a target at {@code spot}, {@code distance} blocks from the holder at {@code from}. */
    Drift drift(Location from, UUID target, Location spot, double distance, CompassSettingsFacade.Reader s,
            Random random) {
        double start = s.whole(ROOT + "thresholds.min-distance");
        double cap = s.whole(ROOT + "thresholds.max-distance");
        // With start 100, cap 500 and distance 300 the ramp is 0.5. It is 0 at or inside start. A
        // cap at or below start gives the full error past start and avoids dividing by zero.
        double ramp = distance <= start ? 0 : cap <= start ? 1 : Math.min(1, (distance - start) / (cap - start));
        double share = ramp * (1 - reduction(target, spot, s));
        double radius = s.number(ROOT + "model.drift-radius") * distance * share;
        double hole = Math.max(0, Math.min(1, s.number(ROOT + "model.inner-deadzone")));
        // The offset lies between hole × radius and radius. With hole 0.25 and radius 40 it is 10
        // to 40 blocks.
        double off = radius * (hole + (1 - hole) * random.nextDouble());
        double angle = random.nextDouble() * 2 * Math.PI;
        Location wandered = new Location(spot.getWorld(), spot.getX() + off * Math.cos(angle), spot.getY(),
                spot.getZ() + off * Math.sin(angle));
        String on = s.text(ROOT + "model.inaccurate-on");
        // DISTANCE keeps the needle true, NEEDLE keeps the distance true, and any other value lets
        // both wander.
        return new Drift(on.equalsIgnoreCase("DISTANCE") ? spot : wandered,
                on.equalsIgnoreCase("NEEDLE") ? distance : from.distance(wandered), 1 - share);
    }

    /** The share of the error the hotspot removes: full once enough of the kept spots lie near the target. */
    private double reduction(UUID target, Location spot, CompassSettingsFacade.Reader s) {
        if (!s.flag(HOTSPOT + "enabled")) {
            return 0;
        }
        double radius = s.whole(HOTSPOT + "hotspot-radius");
        // Only spots in the same world count. A target never sampled counts no near spots.
        long near = spots.getOrDefault(target, new ArrayDeque<>()).stream()
                .filter(p -> p.getWorld() == spot.getWorld() && p.distance(spot) <= radius).count();
        // The share is taken over max-points, not over the spots kept, so a history still filling
        // counts less. With 5 near spots of 20 and full 0.5, the bonus is 0.5.
        double share = near / (double) Math.max(1, s.whole(HOTSPOT + "max-points"));
        double full = s.number(HOTSPOT + "full-accuracy-fraction");
        // A full fraction at or below 0 gives the whole bonus whatever the spots are.
        double bonus = full <= 0 ? 1 : Math.min(1, share / full);
        return Math.max(0, Math.min(1, s.number(HOTSPOT + "max-reduction"))) * bonus;
    }
}
