package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.config.MatchConfig;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.SpawnCampService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.LongSupplier;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Attributes participant deaths to a killer.
 *
 * <p>Bukkit's {@code getKiller()} is used when it is set. Otherwise this listener watches who last
 * struck each participant and stamps a {@link KillerKind#STRUGGLE} mark, which counts as the kill
 * while it is within the combat-logging window.
 *
 * <p>Every mark carries the match it was struck in, so {@link #clearMatch} drops a finished
 * match's marks.
 */
public final class KillAttributionService implements Listener {

    /** How a death was attributed. */
    public enum KillerKind { VANILLA, STRUGGLE, SELF, NATURAL }

    /**
     * The resolved killer. {@code killerId}/{@code killerName} are null unless {@code kind} is
     * {@code VANILLA} or {@code STRUGGLE}.
     */
    public record KillResolution(KillerKind kind, UUID killerId, String killerName) {
        /**
         * Only VANILLA and STRUGGLE resolutions carry an id, so this is the test for a player
         * killer.
         */
        public boolean found() {
            return killerId != null;
        }
    }

    /**
     * A last-struck mark: who hit the victim and when, by the service's clock, together with the
     * match it was struck in.
     */
    record Mark(long matchId, UUID killerId, String killerName, long lastTickMillis) {

        /** The same mark with struggle freshened to {@code now}. */
        Mark refresh(long now) {
            return new Mark(matchId, killerId, killerName, now);
        }
    }

    private final PlayerStateStore states;
    private final MatchQuery queries;
    private final SpawnCampService spawnCamp;
    private final LongSupplier clock;
    private final Function<UUID, Player> playerLookup;
    private final MatchConfig.DisconnectHandling disconnectHandling;

    /** victim id -> his last attributed struggle. */
    private final Map<UUID, Mark> marks = new HashMap<>();

    public KillAttributionService(
            PlayerStateStore states,
            MatchQuery queries,
            SpawnCampService spawnCamp,
            LongSupplier clock,
            Function<UUID, Player> playerLookup,
            MatchConfig.DisconnectHandling disconnectHandling
    ) {
        this.states = states;
        this.queries = queries;
        this.spawnCamp = spawnCamp;
        this.clock = clock;
        this.playerLookup = playerLookup;
        this.disconnectHandling = disconnectHandling;
    }

    /** The combat-logging window, clamped to 1..300 seconds. */
    private long combatLogWindowMillis() {
        int seconds = disconnectHandling.getCombatLogging().getWindowSeconds();
        // Bounds a misconfigured window: 0 becomes 1 second and 600 becomes 300, or 300000 ms.
        int clamped = Math.clamp(seconds, 1, 300);
        return clamped * 1000L;
    }

    /**
     * MONITOR with ignoreCancelled sees only damage that was actually applied, after other plugins
     * decided.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamageTrack(EntityDamageEvent event) {
        // Zero final damage, such as a fully blocked hit, leaves the mark untouched.
        if (!(event.getEntity() instanceof Player victim) || event.getFinalDamage() <= 0) {
            return;
        }
        if (!states.role(victim).isParticipant()) {
            return;
        }

        Optional<GameInstance> match = queries.instanceOf(victim.getUniqueId());
        if (match.isEmpty() || !match.get().begun()) {
            return;
        }
        long now = clock.getAsLong();

        Player damager = playerDamager(event);
        // Self-hits are treated like environment damage so a player cannot replace his attacker's
        // mark by hurting himself.
        if (damager == null || damager.getUniqueId().equals(victim.getUniqueId())) {
            // Non-player damage and self-hits keep a still-fresh mark alive by refreshing it.
            Mark mark = marks.get(victim.getUniqueId());
            // A stale mark is left as is, not refreshed, so fall damage long after a fight does
            // not revive it.
            if (mark != null && mark.matchId() == match.get().matchId()
                    && now - mark.lastTickMillis() <= combatLogWindowMillis()) {
                marks.put(victim.getUniqueId(), mark.refresh(now));
            }
            return;
        }

        marks.put(
                victim.getUniqueId(),
                new Mark(
                        match.get().matchId(),
                        damager.getUniqueId(),
                        damager.getName(),
                        now
                )
        );
    }

    /** A quitting player's mark is dropped. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Only the quitter's own mark as victim goes; marks where he is the killer stay, and
        // takeMark can still credit him by id.
        marks.remove(event.getPlayer().getUniqueId());
    }

    /** A match ended: drop every mark it struck, so nothing outlives its match. */
    public void clearMatch(long matchId) {
        marks.values().removeIf(mark -> mark.matchId() == matchId);
    }

    /**
     * Remove the victim's mark and return it as a {@code STRUGGLE} resolution if it belongs to
     * this match and is still within the combat-logging window.
     */
    public Optional<KillResolution> takeMark(UUID victimId, long matchId) {
        // Removed even when stale or from another match, so a mark is consumed at most once.
        Mark mark = marks.remove(victimId);
        if (mark != null
                && mark.matchId() == matchId
                && clock.getAsLong() - mark.lastTickMillis() <= combatLogWindowMillis()) {
            return Optional.of(new KillResolution(
                    KillerKind.STRUGGLE,
                    mark.killerId(),
                    mark.killerName()
            ));
        }
        return Optional.empty();
    }

    /**
     * Classify one death.
     *
     * <ul>
     *   <li>{@code KillerKind.NATURAL}: the victim is under a quiet spawn-camp punishment, or
     *       there is no attributable killer.</li>
     *   <li>{@code KillerKind.SELF}: the vanilla killer is the victim himself, or the cause was
     *       {@code SUICIDE}.</li>
     *   <li>{@code KillerKind.VANILLA}: Bukkit reports another player as the killer.</li>
     *   <li>{@code KillerKind.STRUGGLE}: no vanilla killer, but a fresh mark from this match
     *       exists.</li>
     * </ul>
     */
    public KillResolution resolveKill(Player victim, long matchId) {
        Player vanillaKiller = victim.getKiller();
        return decide(
                victim.getUniqueId(),
                vanillaKiller == null ? null : vanillaKiller.getUniqueId(),
                vanillaKiller == null ? null : vanillaKiller.getName(),
                causeOf(victim),
                marks.get(victim.getUniqueId()),
                matchId,
                clock.getAsLong(),
                spawnCamp.isQuietPunishment(victim.getUniqueId()),
                combatLogWindowMillis()
        );
    }

    /**
     * The player a resolved kill is attributed to, or empty for a self kill or a natural one.
     *
     * <p>The vanilla killer is returned directly when it matches; otherwise the killer is looked
     * up by id, which is empty if he can no longer be found.
     */
    public Optional<Player> resolveKillerPlayer(Player victim, long matchId) {
        KillResolution resolution = resolveKill(victim, matchId);
        // SELF and NATURAL carry no id and end here.
        if (!resolution.found()) {
            return Optional.empty();
        }
        // Prefers the live vanilla killer object; a STRUGGLE killer must be looked up and may be
        // offline.
        if (victim.getKiller() instanceof Player vanilla
                && vanilla.getUniqueId().equals(resolution.killerId())) {
            return Optional.of(vanilla);
        }
        return Optional.ofNullable(playerLookup.apply(resolution.killerId()));
    }

    /**
     * The classification of one death, over plain data so it needs no server. {@code vanillaKillerId}
     * null means no player killer was reported.
     *
     * <p>A quiet spawn-camp punishment always makes the death {@code NATURAL}, even when a fresh
     * mark exists.
     */
    static KillResolution decide(
            UUID victimId,
            UUID vanillaKillerId,
            String vanillaKillerName,
            EntityDamageEvent.DamageCause cause,
            Mark mark,
            long matchId,
            long now,
            boolean quietTagged,
            long windowMillis
    ) {
        // Order matters: the quiet punishment beats even a vanilla killer, and a self kill beats
        // any mark.
        if (quietTagged) {
            return new KillResolution(KillerKind.NATURAL, null, null);
        }
        if (vanillaKillerId != null && vanillaKillerId.equals(victimId)) {
            return new KillResolution(KillerKind.SELF, null, null);
        }
        // A suicide command counts as SELF even when a fresh mark exists, so it cannot dodge
        // attribution to an attacker.
        if (cause == EntityDamageEvent.DamageCause.SUICIDE) {
            return new KillResolution(KillerKind.SELF, null, null);
        }
        if (vanillaKillerId != null) {
            return new KillResolution(KillerKind.VANILLA, vanillaKillerId, vanillaKillerName);
        }
        // Within the window inclusive: with 10000 ms, a mark exactly 10 seconds old still counts.
        if (mark != null
                && mark.matchId() == matchId
                && now - mark.lastTickMillis() <= windowMillis) {
            return new KillResolution(KillerKind.STRUGGLE, mark.killerId(), mark.killerName());
        }
        return new KillResolution(KillerKind.NATURAL, null, null);
    }

    public static EntityDamageEvent.DamageCause causeOf(Player victim) {
        EntityDamageEvent last = victim.getLastDamageCause();
        return last == null ? null : last.getCause();
    }

    /**
     * The player behind a damage source, if any: the player itself for melee, the shooter for
     * projectiles shot by a player.
     */
    public static Player playerBehind(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }
        // A projectile shot by a mob or dispenser attributes to nobody.
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }

    public static Player playerDamager(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            return playerBehind(byEntity.getDamager());
        }
        return null;
    }
}
