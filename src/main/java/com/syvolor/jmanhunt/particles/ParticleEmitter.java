/*
 * Draws a parsed particle request for players. emitGuarded stops at the first of these steps that
 * fails: resolve the particle name, build the data payload its type needs, pick the world, then
 * generate points through ParticleShapes. spawnForViewers then sends each qualifying viewer only
 * the points within the clamped view distance. Every problem goes through warnOnce, which reports
 * each modifier-and-message pair once per match id until clearMatch drops that match. The Backend
 * supplies world lookup by name, the viewer list, a per-match view distance and the warning sink.
 */
package com.syvolor.jmanhunt.particles;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongToIntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ParticleEmitter {
    /**
     * Bounds for the backend's per-match view distance, in world units, before it becomes the
     * spawn radius: a supplied 200 becomes 100, and 0 becomes 5.
     */
    public static final int MIN_VIEW_DISTANCE = 5;
    public static final int MAX_VIEW_DISTANCE = 100;
    /**
     * Defaults for values the settings leave out.
     */
    public static final float DUST_SIZE = 1F;
    public static final float FLOAT_DATA = 1F;
    public static final int INT_DATA = 0;
    /**
     * Speed used for tint particles when the settings give none, where every other particle
     * defaults to 0.
     */
    public static final double TINT_LEGACY_SPEED = 1D;
    public static final int GEYSER_WATER_BLOCKS = 1;
    public static final float GEYSER_BURST_IMPULSE = 1F;

    /**
     * These particles carry their colour as RGB fractions in the offset slots with a count of 0,
     * instead of as a data object.
     */
    private static final Set<Particle> TINT_PARTICLES = EnumSet.of(Particle.EFFECT, Particle.INSTANT_EFFECT);

    public record Backend(
            Function<String, Optional<World>> worlds,
            Supplier<List<Player>> viewers,
            LongToIntFunction viewDistance,
            Consumer<String> warn) {
    }

    /**
     * At most one of data and tint is non-null, and spawnAll picks its spawn call by checking tint
     * first, then data, then neither.
     */
    record Payload(Object data, double[] tint, double speed) {
    }

    private final Backend backend;
    /**
     * Maps a match id to the set of modifierId-plus-message keys already reported, and keeps
     * growing until clearMatch removes the match.
     */
    private final Map<Long, Set<String>> warned = new HashMap<>();

    public ParticleEmitter(Backend backend) {
        this.backend = backend;
    }

    /**
     * After this, the same warnings can be reported again for this match id.
     */
    public void clearMatch(long matchId) {
        warned.remove(matchId);
    }

    public void emit(ParticleRequest request, String dispatchWorld, String modifierId, long matchId) {
        // The default audience accepts every viewer.
        emit(request, dispatchWorld, modifierId, matchId, viewer -> true);
    }

    public void emit(ParticleRequest request, String dispatchWorld, String modifierId, long matchId,
            Predicate<Player> audience) {
        // Any RuntimeException raised during emission becomes a single warning per exception class
        // name and does not reach the caller. For example, a colour that is not hex fails in
        // Integer.parseInt and is reported as "emission failed: NumberFormatException".
        try {
            emitGuarded(request, dispatchWorld, modifierId, matchId, backend.viewers().get(), audience);
        } catch (RuntimeException failed) {
            warnOnce(matchId, modifierId, "emission failed: " + failed.getClass().getSimpleName());
        }
    }

    public void emitTo(ParticleRequest request, String dispatchWorld, Player viewer, String modifierId, long matchId) {
        try {
            // A null viewer gives an empty list, so nothing spawns, but the request's own warnings
            // and any resolution warnings are still reported.
            emitGuarded(request, dispatchWorld, modifierId, matchId,
                    viewer == null ? List.of() : List.of(viewer), ignored -> true);
        } catch (RuntimeException failed) {
            warnOnce(matchId, modifierId, "emission failed: " + failed.getClass().getSimpleName());
        }
    }

    private void emitGuarded(ParticleRequest request, String dispatchWorld, String modifierId, long matchId,
            Collection<? extends Player> viewers, Predicate<Player> audience) {
        // Request warnings are reported before any check, so they appear even when emission stops
        // later.
        for (String warning : request.warnings()) {
            warnOnce(matchId, modifierId, warning);
        }
        // Each failing step has already warned, so the early returns below are silent.
        Particle particle = resolve(request.settings().style().particle(), modifierId, matchId);
        if (particle == null) {
            return;
        }
        Payload payload = payloadFor(particle, request.settings(), modifierId, matchId);
        if (payload == null) {
            return;
        }
        World world = resolveWorld(request.world(), dispatchWorld, modifierId, matchId);
        if (world == null) {
            return;
        }
        ParticleShapes.Generation generation = ParticleShapes.generate(request.shape(),
                request.settings().spacing());
        if (generation.points().isEmpty()) {
            return;
        }
        // The truncated points are still drawn. The warning only asks for wider spacing.
        if (generation.truncated()) {
            warnOnce(matchId, modifierId, "shape exceeds 4096 points and was resampled: widen spacing.");
        }
        spawnForViewers(world, particle, payload, generation, matchId, viewers, audience);
    }

    private Particle resolve(String name, String modifierId, long matchId) {
        try {
            // Particle.valueOf needs the exact enum constant name, so "flame" is warned about
            // while "FLAME" resolves.
            return Particle.valueOf(name);
        } catch (IllegalArgumentException unknown) {
            warnOnce(matchId, modifierId, "unknown particle '" + name + "', emitting nothing.");
            return null;
        }
    }

    /**
     * Checks run in order: dust first, then the tint set, so EFFECT and INSTANT_EFFECT always take
     * the tint form whatever their data type. Float and Integer types come next, then the carried
     * types. A type that takes no data gets a bare payload.
     */
    private Payload payloadFor(Particle particle, ParticleSettings settings, String modifierId, long matchId) {
        Optional<String> color = settings.style().color();
        ParticleSettings.ParticleData data = settings.style().data();
        double speed = settings.speed().orElse(0D);
        if (particle.getDataType() == Particle.DustOptions.class) {
            return new Payload(new Particle.DustOptions(dustColor(color), DUST_SIZE), null, speed);
        }
        if (TINT_PARTICLES.contains(particle)) {
            return new Payload(null, tintOffsets(color), settings.speed().orElse(TINT_LEGACY_SPEED));
        }
        if (particle.getDataType() == Float.class) {
            // Uses the configured power as a float, for example power 3 becomes 3.0F, or 1 when
            // absent.
            return new Payload(data.power().isPresent() ? (float) data.power().get() : FLOAT_DATA, null, speed);
        }
        if (particle.getDataType() == Integer.class) {
            return new Payload(data.power().orElse(INT_DATA), null, speed);
        }
        Payload carried = carriedPayload(particle, settings, speed, modifierId, matchId);
        // A null from carriedPayload goes through refusedData. Any type on its known list,
        // including Void, gets a payload with no data. Any other type has been warned about, and
        // the null stops the emission.
        if (carried == null && !refusedData(particle, modifierId, matchId)) {
            return new Payload(null, null, speed);
        }
        return carried;
    }

    private Payload carriedPayload(Particle particle, ParticleSettings settings, double speed, String modifierId,
            long matchId) {
        Class<?> type = particle.getDataType();
        ParticleSettings.ParticleData data = settings.style().data();
        if (type == BlockData.class) {
            return blockPayload(particle, data, speed, modifierId, matchId);
        }
        if (type == ItemStack.class) {
            return itemPayload(particle, data, speed, modifierId, matchId);
        }
        if (type == org.bukkit.Color.class) {
            // A Color-typed particle uses the configured colour or white.
            return new Payload(settings.style().color().isPresent()
                    ? hexColor(settings.style().color().get()) : org.bukkit.Color.WHITE, null, speed);
        }
        if (type == Particle.DustTransition.class) {
            // Fades from the configured colour (red by default) to colorTo (white by default).
            return new Payload(new Particle.DustTransition(dustColor(settings.style().color()),
                    data.colorTo().isPresent() ? hexColor(data.colorTo().get()) : org.bukkit.Color.WHITE, DUST_SIZE),
                    null, speed);
        }
        if (type == Particle.Geyser.class) {
            // Power sets the water-block count, 1 when absent. GeyserBase also takes the fixed
            // burst impulse.
            return new Payload(new Particle.Geyser(data.power().orElse(GEYSER_WATER_BLOCKS)), null, speed);
        }
        if (type == Particle.GeyserBase.class) {
            return new Payload(new Particle.GeyserBase(
                    data.power().orElse(GEYSER_WATER_BLOCKS), GEYSER_BURST_IMPULSE), null, speed);
        }
        return null;
    }

    /**
     * Returns false for every data type this class builds and for Void. Only an unrecognised type
     * warns and returns true.
     */
    private boolean refusedData(Particle particle, String modifierId, long matchId) {
        Class<?> type = particle.getDataType();
        boolean bare = type == Void.class || type == void.class
                || type == Particle.DustOptions.class
                || TINT_PARTICLES.contains(particle)
                || type == Float.class || type == Integer.class
                || type == BlockData.class || type == ItemStack.class
                || type == org.bukkit.Color.class
                || type == Particle.DustTransition.class
                || type == Particle.Geyser.class
                || type == Particle.GeyserBase.class;
        if (bare) {
            return false;
        }
        warnOnce(matchId, modifierId, "particle " + particle.name().toLowerCase(Locale.ROOT)
                + " needs data the settings cannot express, emitting nothing.");
        return true;
    }

    private Payload blockPayload(Particle particle, ParticleSettings.ParticleData data, double speed, String modifierId,
            long matchId) {
        // The name must match a Material that is a block. An item-only name is rejected just like
        // an unknown one.
        Optional<Material> block = data.block().flatMap(ParticleEmitter::blockMaterial);
        if (block.isEmpty()) {
            warnOnce(matchId, modifierId, "particle " + particle.name().toLowerCase(Locale.ROOT)
                    + " needs a block material, emitting nothing.");
            return null;
        }
        try {
            // Block data construction errors are caught here, so they give their own warning
            // rather than the generic one in emit.
            return new Payload(Bukkit.createBlockData(block.get()), null, speed);
        } catch (RuntimeException bad) {
            warnOnce(matchId, modifierId, "particle " + particle.name().toLowerCase(Locale.ROOT)
                    + " cannot build its block data, emitting nothing.");
            return null;
        }
    }

    private Payload itemPayload(Particle particle, ParticleSettings.ParticleData data, double speed, String modifierId,
            long matchId) {
        // The name must match a Material that is an item. A block with no item form is rejected
        // like an unknown name.
        Optional<Material> item = data.item().flatMap(ParticleEmitter::itemMaterial);
        if (item.isEmpty()) {
            warnOnce(matchId, modifierId, "particle " + particle.name().toLowerCase(Locale.ROOT)
                    + " needs an item material, emitting nothing.");
            return null;
        }
        try {
            return new Payload(new ItemStack(item.get()), null, speed);
        } catch (RuntimeException bad) {
            warnOnce(matchId, modifierId, "particle " + particle.name().toLowerCase(Locale.ROOT)
                    + " cannot build its item, emitting nothing.");
            return null;
        }
    }

    private static Optional<Material> blockMaterial(String name) {
        Material material = Material.matchMaterial(name);
        return material != null && material.isBlock() ? Optional.of(material) : Optional.empty();
    }

    private static Optional<Material> itemMaterial(String name) {
        Material material = Material.matchMaterial(name);
        return material != null && material.isItem() ? Optional.of(material) : Optional.empty();
    }

    private static org.bukkit.Color dustColor(Optional<String> color) {
        if (color.isEmpty()) {
            // Dust with no configured colour is red.
            return org.bukkit.Color.RED;
        }
        return hexColor(color.get());
    }

    private static double[] tintOffsets(Optional<String> color) {
        org.bukkit.Color tint = color.isEmpty() ? org.bukkit.Color.WHITE : hexColor(color.get());
        // Each channel is divided by 255, so "ff8000" gives 1.0, about 0.502 and 0.0, and no
        // colour gives 1, 1, 1.
        return new double[] {tint.getRed() / 255D, tint.getGreen() / 255D, tint.getBlue() / 255D};
    }

    private static org.bukkit.Color hexColor(String hex) {
        // Expects hex digits with no '#'. The masks keep the low 24 bits, so "ff8000" gives 255,
        // 128, 0. Any text parseInt rejects throws, which emit catches.
        int rgb = Integer.parseInt(hex, 16);
        return org.bukkit.Color.fromRGB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
    }

    private World resolveWorld(String world, String dispatchWorld, String modifierId, long matchId) {
        // A world named in the request overrides the dispatch world. Only when both are null is
        // there no world.
        String ref = world != null ? world : dispatchWorld;
        if (ref == null) {
            warnOnce(matchId, modifierId, "has no world: pass located points or run with an executor.");
            return null;
        }
        Optional<World> resolved = backend.worlds().apply(ref);
        if (resolved.isEmpty()) {
            warnOnce(matchId, modifierId, "unknown world '" + ref + "'.");
            return null;
        }
        return resolved.get();
    }

    private void spawnForViewers(World world, Particle particle, Payload payload,
            ParticleShapes.Generation generation, long matchId, Collection<? extends Player> viewers,
            Predicate<Player> audience) {
        if (viewers == null) {
            return;
        }
        // With range 32, rangeSq is 1024. With a bounding radius of 10, any viewer farther than 42
        // from the anchor is skipped whole, because none of the points can be within 32 of them.
        double range = clampedViewDistance(matchId);
        double rangeSq = range * range;
        double[] anchor = generation.anchor();
        double skipDistance = range + generation.boundingRadius();
        for (Player viewer : viewers) {
            // Worlds are compared by name. A viewer with no world, or one the audience rejects, is
            // skipped before any distance work.
            if (viewer == null || !sameWorld(viewer, world)
                    || (audience != null && !audience.test(viewer))) {
                continue;
            }
            Location at = viewer.getLocation();
            if (squaredDistance(at, anchor) > skipDistance * skipDistance) {
                continue;
            }
            // The per-point range check in spawnAll still applies to viewers that pass the anchor
            // cull.
            spawnAll(viewer, particle, payload, generation.points(), at, rangeSq);
        }
    }

    private double clampedViewDistance(long matchId) {
        int supplied = backend.viewDistance().applyAsInt(matchId);
        return Math.min(MAX_VIEW_DISTANCE, Math.max(MIN_VIEW_DISTANCE, supplied));
    }

    private static boolean sameWorld(Player viewer, World world) {
        World at = viewer.getWorld();
        return at != null && at.getName().equals(world.getName());
    }

    private static double squaredDistance(Location location, double[] anchor) {
        if (location == null) {
            // A missing location returns the largest double, so it exceeds any finite squared
            // range and the viewer or point is skipped.
            return Double.MAX_VALUE;
        }
        double dx = location.getX() - anchor[0];
        double dy = location.getY() - anchor[1];
        double dz = location.getZ() - anchor[2];
        return dx * dx + dy * dy + dz * dz;
    }

    private static void spawnAll(Player viewer, Particle particle, Payload payload,
            List<double[]> points, Location at, double rangeSq) {
        for (double[] point : points) {
            if (squaredDistance(at, point) > rangeSq) {
                continue;
            }
            // Tint spawns use a count of 0 with RGB in the offsets. Data and bare spawns use a
            // count of 1 with zero offsets.
            if (payload.tint() != null) {
                viewer.spawnParticle(particle, point[0], point[1], point[2], 0,
                        payload.tint()[0], payload.tint()[1], payload.tint()[2], payload.speed());
            } else if (payload.data() != null) {
                viewer.spawnParticle(particle, point[0], point[1], point[2], 1, 0, 0, 0, payload.speed(),
                        payload.data());
            } else {
                viewer.spawnParticle(particle, point[0], point[1], point[2], 1, 0, 0, 0, payload.speed());
            }
        }
    }

    private void warnOnce(long matchId, String modifierId, String message) {
        // The newline joins the modifier and the message, so the same message from two modifiers
        // is reported twice, once for each.
        String key = modifierId + "\n" + message;
        Set<String> seen = warned.computeIfAbsent(matchId, ignored -> new HashSet<>());
        if (seen.add(key)) {
            backend.warn().accept("Modifier '" + modifierId + "': " + message);
        }
    }
}
