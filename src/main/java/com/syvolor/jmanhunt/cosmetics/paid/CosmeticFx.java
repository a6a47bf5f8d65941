package com.syvolor.jmanhunt.cosmetics.paid;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.cosmetics.CosmeticSlot;
import com.syvolor.jmanhunt.cosmetics.EffectDeps;
import com.syvolor.jmanhunt.cosmetics.FxMode;
import com.syvolor.jmanhunt.cosmetics.TracingRoots;
import com.syvolor.jmanhunt.particles.ParticleEmitter;
import com.syvolor.jmanhunt.particles.ParticleRequest;
import com.syvolor.jmanhunt.particles.ParticleSettings;
import com.syvolor.jmanhunt.particles.ParticleShape;
import com.syvolor.jmanhunt.particles.ParticleSystems;
import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Draws one cosmetic at a spot: builds its shape from the kind and params, offsets it by the slot's
 * tracing root turned with the owner's facing, and sends it to the viewers whose fx mode lets them
 * see it. In-match draws go through the live match's particle systems, so the settings' mode and
 * spawner apply and the match-end sweep clears them; the lobby draws straight through an emitter.
 * A mob cosmetic instead shows its creatures at the spot for a short while.
 */
final class CosmeticFx {

    /** The kind that shows creatures. */
    static final String MOB = "mob";
    /** The namespace match-scoped cosmetic systems run under. */
    static final String NAMESPACE = "cosmetics";
    /**
     * Both paths are read on every draw, so config changes apply without rebuilding this object.
     */
    private static final String VIEW_DISTANCE = "settings.players.lounge.cosmetics.in-match-view-distance";
    private static final String FOOTSTEPS_VISIBLE = "settings.players.lounge.cosmetics.footsteps-visible-to";
    private static final int DEFAULT_VIEW_DISTANCE = 48;

    private final EffectDeps effects;
    private final Function<UUID, FxMode> fxModes;
    private final ParticleEmitter emitter;
    private final Consumer<String> warn;

    /**
     * @param effects the plugin seams an effect reads
     * @param fxModes each viewer's fx mode
     * @param warn the warning sink
     */
    CosmeticFx(final EffectDeps effects, final Function<UUID, FxMode> fxModes, final Consumer<String> warn) {
        this.effects = effects;
        this.fxModes = fxModes;
        this.warn = warn;
        // Lobby draws (negative match id) use the emitter's maximum view distance. Match draws use
        // the configured distance, read each time.
        this.emitter = new ParticleEmitter(new ParticleEmitter.Backend(
                name -> Optional.ofNullable(Bukkit.getWorld(name)),
                () -> new ArrayList<>(Bukkit.getOnlinePlayers()),
                matchId -> matchId < 0 ? ParticleEmitter.MAX_VIEW_DISTANCE : this.viewDistance(),
                warn));
    }

    /**
     * Draws {@code cosmetic} for its owner.
     *
     * @param cosmetic the cosmetic to draw
     * @param roots the tracing roots of the live config
     * @param base the spot the slot's root hangs from
     * @param yaw the owner's facing, in degrees
     * @param owner the owner's uuid
     * @param matchId the owner's match, or -1 in the lobby
     */
    void draw(final CosmeticCatalog.Cosmetic cosmetic, final TracingRoots roots, final Location base,
              final float yaw, final UUID owner, final long matchId) {
        if (cosmetic == null || base == null || base.getWorld() == null) return;
        // With no roots, the slot's offset comes from a freshly built TracingRoots.
        final double[] root = roots == null ? new TracingRoots().forSlot(cosmetic.slot()) : roots.forSlot(cosmetic.slot());
        final double rad = Math.toRadians(yaw);
        // With no params, every number below falls back to its default.
        final Map<String, String> params = cosmetic.entry().getParams() == null ? Map.of() : cosmetic.entry().getParams();
        // Mob cosmetics skip the root offset and the particles; showMobs is given the facing in
        // radians.
        if (MOB.equals(cosmetic.kind())) {
            this.showMobs(cosmetic, params, base, rad);
            return;
        }
        // Minecraft faces -sin/cos of the yaw; "right" is that turned a quarter clockwise, and a
        // root's z shifts backwards, against the facing.
        final double[] facing = {-Math.sin(rad), 0.0, Math.cos(rad)};
        final double[] right = {-Math.cos(rad), 0.0, -Math.sin(rad)};
        // Worked example: at yaw 0, facing is (0,0,1) and right is (-1,0,0), so root (1, 2, 0.5)
        // moves the center by (-1, 2, -0.5).
        final double[] center = {
            base.getX() + right[0] * root[0] - facing[0] * root[2],
            base.getY() + root[1],
            base.getZ() + right[2] * root[0] - facing[2] * root[2]
        };
        final List<String> warnings = new ArrayList<>();
        // Parse problems go into the request's warnings rather than straight to the warning sink.
        final ParticleSettings settings = ParticleSettings.parse(params.get("particle"), warnings::add);
        final ParticleRequest request = new ParticleRequest(shape(cosmetic.kind(), params, center, facing),
                base.getWorld().getName(), settings, false, warnings);
        final Predicate<Player> audience = this.audience(cosmetic.slot(), owner, matchId, base, center);
        // Lobby draws never use the particle systems. A match draw falls back to the emitter when
        // no systems are available.
        final ParticleSystems systems = matchId < 0 ? null : this.effects.systems().get();
        if (systems != null) {
            systems.submit(request, new ParticleSystems.Submission(new ParticleSystems.Scope(ParticleSystems.Kind.MATCH, matchId),
                    NAMESPACE, audience, base.getWorld().getName(), cosmetic.id().format()));
        } else {
            this.emitter.emit(request, base.getWorld().getName(), cosmetic.id().format(), matchId, audience);
        }
    }

    /** The shape of one kind around {@code center}. */
    static ParticleShape shape(final String kind, final Map<String, String> params, final double[] center, final double[] facing) {
        // A negative, non-finite or unparseable radius also falls back to 0.8.
        final double radius = number(params, "radius", 0.8);
        return switch (kind) {
            case "ring" -> new ParticleShape.Circle(center, radius, new double[] {0.0, 1.0, 0.0}, facing);
            case "sphere" -> new ParticleShape.Sphere(center, radius);
            // A fan stands upright across the owner's back, facing where they look.
            case "fan" -> new ParticleShape.Circle(center, radius, facing, new double[] {0.0, 1.0, 0.0});
            case "fountain" -> new ParticleShape.Fountain(center, number(params, "height", 1.5), number(params, "spread", 0.4));
            // The point kind, and any kind not listed above, draws a single point.
            default -> new ParticleShape.Point(center);
        };
    }

    /** Whether the world keeps a mob cosmetic from showing: no creature shows while it is peaceful. */
    static boolean peacefulBlocks(final CosmeticCatalog.Cosmetic cosmetic, final World world) {
        // Only mob cosmetics are blocked, and only when the world is known.
        return MOB.equals(cosmetic.kind()) && world != null && world.getDifficulty() == Difficulty.PEACEFUL;
    }

    /**
     * Shows the {@code mob} creature, {@code count} of them standing on a ring of {@code radius}
     * round the spot (the first in front of the owner), harmless and still, and takes them away
     * after {@code lifetime} ticks.
     */
    private void showMobs(final CosmeticCatalog.Cosmetic cosmetic, final Map<String, String> params, final Location at,
                          final double facing) {
        if (peacefulBlocks(cosmetic, at.getWorld())) return;
        // A missing mob param matches no creature and is warned about below.
        final String raw = params.getOrDefault("mob", "").strip().toUpperCase(Locale.ROOT);
        // The upper-cased name must equal an entity type constant exactly, and the type must be
        // both living and spawnable.
        final EntityType type = Arrays.stream(EntityType.values())
                .filter(it -> it.name().equals(raw) && it.isAlive() && it.isSpawnable()).findFirst().orElse(null);
        if (type == null) {
            this.warn.accept("Cosmetic '" + cosmetic.id().format() + "' names no creature that can spawn: '" + raw + "'.");
            return;
        }
        // The count is truncated, so 2.7 gives 2 creatures and 0.5 gives none. The removal task is
        // still scheduled either way.
        final int count = (int) number(params, "count", 1.0);
        final double radius = number(params, "radius", 1.5);
        final List<Entity> shown = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Creatures are evenly spaced, starting in front. With count 4, radius 1.5 and yaw 0
            // they stand at z+1.5, x-1.5, z-1.5 and x+1.5 from the spot.
            final double angle = facing + 2.0 * Math.PI * i / count;
            final Entity entity = at.getWorld().spawnEntity(new Location(at.getWorld(), at.getX() - Math.sin(angle) * radius,
                    at.getY(), at.getZ() + Math.cos(angle) * radius), type);
            // Non-persistent entities are not saved with their chunk, so they do not outlive an
            // unload or restart even if the removal never runs.
            entity.setPersistent(false);
            entity.setInvulnerable(true);
            if (entity instanceof LivingEntity living) {
                // With no AI they stay where they were placed; not being collidable, they do not
                // push players.
                living.setAI(false);
                living.setCollidable(false);
            }
            shown.add(entity);
        }
        // The lifetime is counted in whole ticks: the default 40 is two seconds at 20 ticks per
        // second.
        this.effects.tasks().runLater(() -> shown.forEach(Entity::remove), (long) number(params, "lifetime", 40.0));
    }

    private static double number(final Map<String, String> params, final String key, final double fallback) {
        final String raw = params.get(key);
        if (raw == null) return fallback;
        try {
            final double value = Double.parseDouble(raw.strip());
            // Negative values, NaN and infinities use the fallback, so every param here is finite
            // and at least zero.
            return Double.isFinite(value) && value >= 0.0 ? value : fallback;
        } catch (final NumberFormatException bad) {
            return fallback;
        }
    }

    /**
     * Who sees a draw: a viewer's fx mode picks the lobby side, the match side, both or neither;
     * footsteps in a match further follow the footsteps-visible-to setting, the owner always
     * seeing their own.
     */
    private Predicate<Player> audience(final CosmeticSlot slot, final UUID owner, final long matchId,
                                       final Location base, final double[] center) {
        final boolean inMatch = matchId >= 0;
        // In a match the cosmetics' own view distance caps who sees the draw, whichever emitter sends it.
        final double range = inMatch ? this.viewDistance() : Double.MAX_VALUE;
        // Only in-match footsteps read the setting. Everything else behaves as BOTH, which skips
        // the role lookups below.
        final String footsteps = inMatch && slot == CosmeticSlot.FOOTSTEPS ? this.footstepsVisibleTo() : "BOTH";
        // The owner's role is read once, when the predicate is built. Each viewer's role is read
        // on every test.
        final Role ownerRole = "BOTH".equals(footsteps) ? null : this.effects.states().role(owner);
        return viewer -> {
            final FxMode mode = this.fxModes.apply(viewer.getUniqueId());
            // LOBBY shows only lobby draws, MATCH only match draws, and OFF shows nothing.
            if (mode == FxMode.OFF || (mode == FxMode.LOBBY && inMatch) || (mode == FxMode.MATCH && !inMatch)) return false;
            final Location at = viewer.getLocation();
            // The distance is compared squared to avoid a root: a range of 48 allows up to 2304.
            // Viewers in another world never see a match draw.
            if (inMatch && (at == null || at.getWorld() != base.getWorld()
                    || square(at.getX() - center[0]) + square(at.getY() - center[1]) + square(at.getZ() - center[2]) > range * range)) return false;
            if (ownerRole == null || viewer.getUniqueId().equals(owner)) return true;
            final boolean teammate = this.effects.states().role(viewer.getUniqueId()) == ownerRole;
            // TEAMMATES shows the draw to viewers with the owner's role; ENEMIES shows it to every
            // other role.
            return "TEAMMATES".equals(footsteps) == teammate;
        };
    }

    private static double square(final double value) {
        return value * value;
    }

    private int viewDistance() {
        final ConfigService config = this.effects.config();
        // Without a config service the view distance is 48.
        return config == null ? DEFAULT_VIEW_DISTANCE : config.getInt(VIEW_DISTANCE, DEFAULT_VIEW_DISTANCE);
    }

    private String footstepsVisibleTo() {
        final ConfigService config = this.effects.config();
        final Object raw = config == null ? null : config.getValue(FOOTSTEPS_VISIBLE);
        final String value = raw == null ? "BOTH" : raw.toString().strip().toUpperCase(Locale.ROOT);
        // Any other value, including a misspelling, means BOTH.
        return value.equals("TEAMMATES") || value.equals("ENEMIES") ? value : "BOTH";
    }
}
