/*
 * Builds the match's Bukkit listeners as inner classes that all read the collaborators held by
 * this factory. Most handlers first resolve the player's live match through liveMatchOf (active
 * and not ending), then usually require that the match has begun and that the player holds a
 * participant role; anyone else passes through untouched. Handlers that pass these checks feed
 * stats, score facts, API events and modifier triggers. Win conditions go through win, which hands
 * the winning side to admin.finishLater. The connection listener shares the disconnectTasks map
 * with its caller, and rejoinCleanup can be swapped in after construction.
 */
package com.syvolor.jmanhunt.match.listeners;

import com.syvolor.jmanhunt.apiimpl.ApiEvents;
import com.syvolor.jmanhunt.command.GhostSessions;
import com.syvolor.jmanhunt.command.TagLocations;
import com.syvolor.jmanhunt.compass.CompassManager;
import com.syvolor.jmanhunt.config.MatchConfig;
import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.items.JmhItemApplier;
import com.syvolor.jmanhunt.match.DeathMessageService;
import com.syvolor.jmanhunt.match.DisconnectDeathService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameWiring;
import com.syvolor.jmanhunt.match.KillAttributionService;
import com.syvolor.jmanhunt.match.KillFactsCollector;
import com.syvolor.jmanhunt.match.MatchAdmin;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.ScoreRoster;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.match.prestart.PrestartService;
import com.syvolor.jmanhunt.message.FirstJoinLocalizer;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.player.NametagVisibilityService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.player.SpeedrunnerDisconnectTracker;
import com.syvolor.jmanhunt.playlists.RankedPenaltyRecorder;
import com.syvolor.jmanhunt.score.ScoreFacts;
import com.syvolor.jmanhunt.score.ScoreService;
import com.syvolor.jmanhunt.stats.Stats;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * The match's event listeners, built over one set of collaborators: connections (disconnect grace,
 * strikes, combat logging, rejoins), combat (friendly fire, deaths, lives, eliminations, mob kills),
 * the score feeds (damage, blocks, progress), the win conditions fed by events (items, advancements,
 * mobs), and the modifier triggers fired by events (blocks, crafts, clicks, ghosts).
 */
public final class MatchListenerFactory {
    /** Animals whose kill counts as an animal, not a mob, for the score. */
    static final Set<String> ANIMALS = Set.of("COW", "PIG", "SHEEP", "CHICKEN", "RABBIT", "HORSE", "GOAT",
            "MOOSHROOM", "LLAMA", "DONKEY", "MULE", "CAT", "WOLF", "FOX", "PANDA", "BEE", "TURTLE");

    /**
     * Finds the match a player is in, the players assigned to a match and each side's active head
     * count.
     */
    private final MatchQuery queries;
    private final MatchAdmin admin;
    /**
     * Supplies kill attribution, death announcements, quit-death credit, instance messaging and
     * the state commands that run modifier triggers and ghost sessions.
     */
    private final GameWiring.MatchLeaves leaves;
    /**
     * Player states, stats and the score service; each handler reads them through this holder
     * every time it runs.
     */
    private final GameWiring.GameServices services;
    private final GameWiring.GameReads reads;
    /**
     * Scheduler, fake spectators, role teams and spawn-camp handling.
     */
    private final GameWiring.GameEdge edge;
    private final NametagVisibilityService nametags;
    private final PrestartService prestart;
    /** Resets a rejoining player left over from an ended match or a crash; true when it did. */
    private Predicate<Player> rejoinCleanup = player -> false;

    public MatchListenerFactory(MatchQuery queries, MatchAdmin admin, MatchControl control,
                                GameWiring.MatchLeaves leaves, GameWiring.GameServices services,
                                GameWiring.GameReads reads, GameWiring.GameTexts texts, GameWiring.GameEdge edge,
                                NametagVisibilityService nametags, PrestartService prestart) {
        this.queries = queries;
        this.admin = admin;
        this.leaves = leaves;
        this.services = services;
        this.reads = reads;
        this.edge = edge;
        this.nametags = nametags;
        this.prestart = prestart;
    }

    /** Late-wires the rejoin cleanup (ended matches, crash marks). */
    public void setRejoinCleanup(Predicate<Player> cleanup) {
        // A null cleanup becomes a no-op that reports nothing was reset, so onJoin can call test
        // without a null check.
        this.rejoinCleanup = cleanup == null ? player -> false : cleanup;
    }

    private PlayerStateStore states() {
        return services.playerStates();
    }

    /**
     * Only active, not-ending matches count. A match that is wrapping up therefore stops feeding
     * scores, triggers and win conditions even while its players are still assigned to it.
     */
    private Optional<GameInstance> liveMatchOf(Player player) {
        return queries.instanceOf(player.getUniqueId()).filter(i -> i.active() && !i.ending());
    }

    public Listener connectionListener(PlayerSettings players, MatchConfig.DisconnectHandling disconnects,
                                       PlayerRespawnListener respawn, SpeedrunnerDisconnectTracker disconnectState,
                                       Map<UUID, BukkitTask> disconnectTasks, CompassManager compass,
                                       GameMessages gameTexts, FirstJoinLocalizer firstJoin,
                                       RankedPenaltyRecorder penalties) {
        // Each call builds a new listener with its own empty strike table, so strike counts live
        // only as long as the listener returned here.
        return new ConnectionListener(disconnects, disconnectState, disconnectTasks, compass, firstJoin, penalties);
    }

    public Listener combatListener(PlayerSettings players, PlayerRespawnListener respawn,
                                   SpeedrunnerDisconnectTracker disconnectState, Map<UUID, BukkitTask> disconnectTasks,
                                   CompassManager compass, GameMessages gameTexts) {
        // Friendly fire, invulnerability and respawn rules are read from the given settings each
        // time an event fires.
        return new CombatListener(players, respawn);
    }

    /** The kill attribution's damage tracking. */
    public Listener killAttributionListener() {
        // Returns the attribution object itself, the same one onPlayerDeath asks through
        // resolveKill, so the damage it tracks is what decides kill credit.
        return leaves.kills();
    }

    public Listener craftListener() {
        return new CraftListener();
    }

    public Listener mineListener() {
        return new MineListener();
    }

    public Listener scoreDamageListener() {
        return new ScoreDamageListener();
    }

    public Listener scoreActivityListener() {
        return new ScoreActivityListener();
    }

    public Listener blockTriggerListener() {
        return new BlockTriggerListener();
    }

    public Listener craftTriggerListener() {
        return new CraftTriggerListener();
    }

    public Listener clickTriggerListener() {
        return new ClickTriggerListener();
    }

    public Listener ghostListener() {
        // The ghost sessions are taken from the state commands once, when the listener is built.
        return new GhostListener(leaves.stateCommands().ghostSessions());
    }

    // ---- shared rules -----------------------------------------------------------------------

    /** A side reached a win condition: the match ends once the triggering event is done. */
    private void win(GameInstance instance, Optional<Role> winner) {
        // An empty result means no condition was met and nothing happens. Otherwise the side is
        // handed to finishLater with a null third argument, as in the other finishLater calls
        // here.
        winner.ifPresent(side -> admin.finishLater(instance, side, null));
    }

    private static String key(Material material) {
        // Material.DIAMOND_PICKAXE becomes "diamond_pickaxe". Locale.ROOT keeps the lowercasing
        // the same under any server locale.
        return material.name().toLowerCase(Locale.ROOT);
    }

    // ---- connections --------------------------------------------------------------------------

    /**
     * Quits and rejoins. A match participant who leaves keeps the slot for the role's reconnect
     * grace; a combat logger under punishment dies at once, and leaving more than the role's
     * strikes eliminates. A rejoin inside the grace picks the match up again.
     */
    private final class ConnectionListener implements Listener {
        private final MatchConfig.DisconnectHandling disconnects;
        private final SpeedrunnerDisconnectTracker disconnectState;
        /**
         * Pending reconnect-grace tasks keyed by player id. onJoin cancels and removes an entry,
         * and graceOver removes its own entry when it runs.
         */
        private final Map<UUID, BukkitTask> disconnectTasks;
        private final CompassManager compass;
        private final FirstJoinLocalizer firstJoin;
        private final RankedPenaltyRecorder penalties;
        /** Leaves per match and player. */
        private final Map<Long, Map<UUID, Integer>> strikes = new HashMap<>();

        ConnectionListener(MatchConfig.DisconnectHandling disconnects, SpeedrunnerDisconnectTracker disconnectState,
                           Map<UUID, BukkitTask> disconnectTasks, CompassManager compass,
                           FirstJoinLocalizer firstJoin, RankedPenaltyRecorder penalties) {
            this.disconnects = disconnects;
            this.disconnectState = disconnectState;
            this.disconnectTasks = disconnectTasks;
            this.compass = compass;
            this.firstJoin = firstJoin;
            this.penalties = penalties;
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            UUID id = player.getUniqueId();
            // Localization runs for first-time players before any match handling, whether or not
            // they belong to a match.
            if (!player.hasPlayedBefore()) {
                firstJoin.localize(player);
            }
            // Cancelling the pending grace task stops graceOver from taking the slot of a player
            // who came back in time.
            BukkitTask grace = disconnectTasks.remove(id);
            if (grace != null) {
                grace.cancel();
            }
            // The disconnect mark is cleared on every join, including joins with no live match.
            disconnectState.clear(id);
            Optional<GameInstance> instance = liveMatchOf(player);
            if (instance.isEmpty()) {
                // The boolean result is not used; the cleanup runs only for players without a live
                // match.
                rejoinCleanup.test(player);
                return;
            }
            GameInstance match = instance.get();
            Role role = states().role(player);
            // Participants get their compass back and refreshed. Watchers are put back into fake
            // spectator mode unless they are already in it.
            if (role.isParticipant()) {
                compass.giveCompass(player);
                compass.refreshCompass(player);
            } else if (role.isWatching() && !edge.fakes().isFakeSpectator(player)) {
                edge.fakes().enable(player);
            }
            // Team membership, the match's nametag rules, the respawn pin and the score roster are
            // brought up to date for the returning player.
            edge.roleTeams().sync(player);
            nametags.apply(match);
            admin.refreshRespawnPin(match, player);
            ScoreRoster.noteJoin(queries.onlineAssignedPlayers(match), match, player, role, states(),
                    services.scores());
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onQuit(PlayerQuitEvent event) {
            Player player = event.getPlayer();
            UUID id = player.getUniqueId();
            // The last-seen spot is stored for every quitting player, before any of the early
            // returns below.
            states().recordLastSeen(player, player.getLocation());
            Optional<GameInstance> instance = liveMatchOf(player);
            Role role = states().role(player);
            // Only participants of a live match go on to quit handling; spectators and players
            // outside matches just leave.
            if (instance.isEmpty() || !role.isParticipant()) {
                return;
            }
            GameInstance match = instance.get();
            // Every participant quit from a live match is logged as a flow fact, including quits
            // before the game has begun.
            services.scores().recordFlow(new ScoreFacts.FlowFacts(match.matchId(), ScoreFacts.FlowKind.QUIT, id,
                    player.getName(), role, System.currentTimeMillis()));
            if (!match.begun()) {
                // Before the game began a leaver simply leaves; the roster check may cancel.
                admin.leaveMatch(match, List.of(player), false);
                return;
            }
            // The quit-death service receives "KILL" when combat-logging punishment is on and
            // "NONE" otherwise.
            String punishment = disconnects.getCombatLogging().isPunishment() ? "KILL" : "NONE";
            DisconnectDeathService.QuitDeathOutcome outcome =
                    leaves.deathCredit().applyQuitDeath(player, match, role, punishment);
            // A quit that eliminates the player is penalized and eliminated at once and skips
            // strike counting and the grace period.
            if (outcome == DisconnectDeathService.QuitDeathOutcome.ELIMINATED) {
                penalize(match, player);
                admin.eliminateAnyRole(match.matchId(), player.getName(), null);
                return;
            }
            // Any participant who is not a hunter is treated under the speedrunner rules.
            MatchConfig.RoleDisconnect rules = role == Role.HUNTER ? disconnects.getHunter()
                    : disconnects.getSpeedrunner();
            // merge starts a player at 1 and adds one for each later leave in the same match. With
            // maxStrikes 2, the third leave gives a count of 3, which is above 2, so the player is
            // eliminated. A maxStrikes of 0 eliminates on the first leave, and a negative value
            // turns the cap off.
            int count = strikes.computeIfAbsent(match.matchId(), k -> new HashMap<>()).merge(id, 1, Integer::sum);
            if (rules.getMaxStrikes() >= 0 && count > rules.getMaxStrikes()) {
                penalize(match, player);
                admin.eliminateAnyRole(match.matchId(), player.getName(), null);
                return;
            }
            // Only speedrunners are stamped as disconnected, with the time they left.
            if (role == Role.SPEEDRUNNER) {
                disconnectState.markDisconnected(id, System.currentTimeMillis());
            }
            // Seconds become server ticks at 20 per second, so 30 seconds gives 600 ticks. A
            // negative grace is clamped to 0. The name is captured now so graceOver can still use
            // it while the player is offline.
            long graceTicks = Math.max(0, rules.getReconnectGraceSeconds()) * 20L;
            disconnectTasks.put(id, edge.tasks().runLater(() -> graceOver(match, id, player.getName()), graceTicks));
        }

        // The grace ran out with the player still away: they lose their slot.
        private void graceOver(GameInstance match, UUID id, String name) {
            // The task's own entry and the disconnect mark are dropped first, so nothing stale
            // remains whichever way the checks below go.
            disconnectTasks.remove(id);
            disconnectState.clear(id);
            // The slot is kept if the player is back online, the match has ended or is ending, or
            // the player is no longer active in it.
            if (Bukkit.getPlayer(id) != null || !match.active() || match.ending() || !match.isActive(id)) {
                return;
            }
            // A match penalty event always fires here. A ranked penalty event fires only in ranked
            // matches, and only when the recorder returns an outcome.
            ApiEvents.fireMatchPenalty(match.matchId(), id);
            if (admin.isRankedMatch(match.matchId())) {
                penalties.record(id).ifPresent(outcome -> ApiEvents.fireRankedPenalty(match.matchId(), id,
                        outcome.strikes(), outcome.cooldownUntilMillis()));
            }
            // Deactivating the player before clearing their state means the side counts in
            // checkAfterLoss already leave them out.
            match.deactivate(id);
            states().clearMatchState(id);
            ApiEvents.firePlayerLeave(match.matchId(), id);
            leaves.messaging().sendToInstance(match, cfg -> cfg.getGame().getDisconnectTimedOut(),
                    Map.of("player", name));
            checkAfterLoss(match);
        }

        private void penalize(GameInstance match, Player player) {
            // Used for both quit eliminations. It fires the same events as graceOver, but
            // graceOver also deactivates the player and clears their state.
            ApiEvents.fireMatchPenalty(match.matchId(), player.getUniqueId());
            if (admin.isRankedMatch(match.matchId())) {
                penalties.record(player.getUniqueId()).ifPresent(outcome -> ApiEvents.fireRankedPenalty(
                        match.matchId(), player.getUniqueId(), outcome.strikes(), outcome.cooldownUntilMillis()));
            }
        }

        // A side emptied by a lost slot loses; with both sides empty the match is cancelled.
        private void checkAfterLoss(GameInstance match) {
            // Both sides empty is checked first, so cancelling takes priority over any side
            // victory. With 0 runners and 2 hunters, the hunters win. When both sides still have
            // players, nothing happens.
            if (queries.activeRunnerCount(match) == 0 && queries.activeHunterCount(match) == 0) {
                admin.cancel(match);
            } else if (queries.activeRunnerCount(match) == 0) {
                admin.finishLater(match, Role.HUNTER, null);
            } else if (queries.activeHunterCount(match) == 0) {
                admin.finishLater(match, Role.SPEEDRUNNER, null);
            }
        }
    }

    // ---- combat -------------------------------------------------------------------------------

    /**
     * Combat inside matches: friendly fire and invulnerability, the first hit that starts a
     * waiting match, player deaths (credit, lives, elimination, announcement, triggers) and mob
     * kills (win condition, progress, drop intercepts).
     */
    private final class CombatListener implements Listener {
        private final PlayerSettings players;
        private final PlayerRespawnListener respawn;

        CombatListener(PlayerSettings players, PlayerRespawnListener respawn) {
            this.players = players;
            this.respawn = respawn;
        }

        /**
         * Runs at HIGH and skips damage that is already cancelled, so an earlier cancel stops both
         * the friendly-fire check and the first-hit start.
         */
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onDamage(EntityDamageEvent event) {
            if (!(event.getEntity() instanceof Player victim)) {
                return;
            }
            // Uses instanceOf rather than liveMatchOf, so players in an ending match still reach
            // the on-game-end invulnerability check below.
            Optional<GameInstance> instance = queries.instanceOf(victim.getUniqueId());
            if (instance.isEmpty()) {
                // Players in no match are spared when the setting says so.
                if (players.getCombat().getInvulnerability().getNonePlayers().isEnabled()) {
                    event.setCancelled(true);
                }
                return;
            }
            if (instance.get().ending() && players.getCombat().getInvulnerability().getOnGameEnd().isEnabled()) {
                event.setCancelled(true);
                return;
            }
            // Fall, fire and other damage not caused by an entity stops here once the
            // invulnerability checks above are done.
            if (!(event instanceof EntityDamageByEntityEvent byEntity)) {
                return;
            }
            // Damage that no player can be held responsible for, and self-inflicted damage, is
            // left alone.
            Player attacker = KillAttributionService.playerDamager(byEntity);
            if (attacker == null || attacker == victim) {
                return;
            }
            Role attackerRole = states().role(attacker);
            Role victimRole = states().role(victim);
            // True only when the attacker's match has the same id as the victim's; an attacker in
            // no match gives false.
            boolean sameMatch = queries.instanceOf(attacker.getUniqueId())
                    .map(i -> i.matchId() == instance.get().matchId()).orElse(false);
            // Blocks hits between two participants of the same role in the same match unless that
            // role's friendly fire is on. Hits between opposite sides always pass.
            if (sameMatch && attackerRole == victimRole && attackerRole.isParticipant() && !friendlyFire(attackerRole)) {
                event.setCancelled(true);
                return;
            }
            // A speedrunner hitting a hunter in the same match starts a match that is still
            // waiting in prestart.
            if (sameMatch && attackerRole == Role.SPEEDRUNNER && victimRole == Role.HUNTER
                    && prestart.isWaiting(instance.get())) {
                prestart.onFirstHit(instance.get());
            }
        }

        private boolean friendlyFire(Role role) {
            // Non-hunter roles read the speedrunner flag; only participant roles reach this
            // method.
            return role == Role.HUNTER ? players.getCombat().getFriendlyFire().isHunter()
                    : players.getCombat().getFriendlyFire().isSpeedrunner();
        }

        @EventHandler(priority = EventPriority.HIGH)
        public void onPlayerDeath(PlayerDeathEvent event) {
            Player victim = event.getPlayer();
            Optional<GameInstance> found = liveMatchOf(victim);
            Role victimRole = states().role(victim);
            // Deaths outside a live, begun match and deaths of non-participants are left entirely
            // to vanilla handling.
            if (found.isEmpty() || !found.get().begun() || !victimRole.isParticipant()) {
                return;
            }
            GameInstance instance = found.get();
            long matchId = instance.matchId();
            UUID victimId = victim.getUniqueId();
            // The kill is resolved before any state below changes, so attribution sees the damage
            // history as it was at the moment of death.
            KillAttributionService.KillResolution resolution = leaves.kills().resolveKill(victim, matchId);
            instance.noteDeath(victimId);
            services.stats().recordDeath(victimId, victimRole);
            Stats victimStats = services.stats().getOrCreate(matchId, victimId);
            victimStats.deaths++;
            // The stats record takes the victim's role only if it has none yet, so an earlier role
            // stays.
            if (victimStats.role == Role.NONE) {
                victimStats.role = victimRole;
            }
            // Non-null only for an online participant killer in the same match.
            Player killer = creditKill(instance, victim, victimRole, resolution);
            PlayerSettings.Respawn rules = players.getRespawn();
            boolean respawns = victimRole == Role.HUNTER ? rules.getHunter().isEnabled()
                    : rules.getSpeedrunner().isEnabled();
            int delay = victimRole == Role.HUNTER ? rules.getHunter().getDelaySeconds()
                    : rules.getSpeedrunner().getDelaySeconds();
            // Lives are counted down only for players who do not have the unlimited sentinel.
            boolean unlimited = states().getLives(victimId) == PlayerStateStore.UNLIMITED_LIVES;
            if (!unlimited) {
                states().decrementLives(victimId);
            }
            // Disabled respawn for the role always eliminates. Otherwise limited lives must reach
            // zero: a player on 1 life drops to 0 and is eliminated, while a player on 3 drops to
            // 2 and respawns.
            boolean eliminated = !respawns || (!unlimited && states().getLives(victimId) <= 0);
            // A final kill counts only when the death eliminates the victim and the killer's role
            // is the victim's opposite side.
            if (eliminated && killer != null && states().role(killer) == victimRole.opposite()) {
                Stats killerStats = services.stats().getOrCreate(matchId, killer.getUniqueId());
                killerStats.finalKills++;
            }
            recordScores(instance, victim, victimRole, resolution, killer, eliminated);
            // The announcement shows 0 lives for an eliminated player and marks unlimited lives
            // only for players who respawn. It reads the vanilla death message before the next
            // line clears it.
            leaves.deaths().announceDeath(new DeathMessageService.KillFeedback(instance, victim, victimRole,
                    resolution, eliminated ? 0 : states().getLives(victimId), unlimited && !eliminated, false, false,
                    event.deathMessage()));
            // The match broadcast replaces the server-wide vanilla line.
            event.deathMessage(null);
            ApiEvents.fireDeathEvents(states(), leaves.kills(), queries, victim, instance);
            Location loc = victim.getLocation();
            // ON_DEATH receives the victim's name, the killer's name or the literal "null", the
            // victim's role and two location formats.
            leaves.stateCommands().runEventModifiers("ON_DEATH", victim, matchId, List.of(
                    victim.getName(), resolution.killerName() == null ? "null" : resolution.killerName(),
                    victimRole.name(), TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc)));
            // The respawn listener is told about the death, with its delay and whether the player
            // is out, before elimination runs.
            respawn.noteDeath(victim, instance, delay, eliminated);
            if (eliminated) {
                admin.eliminateAnyRole(matchId, victim.getName(), null);
            }
        }

        // The kill credit of a participant killer in the same match; the killer when online.
        private Player creditKill(GameInstance instance, Player victim, Role victimRole,
                                  KillAttributionService.KillResolution resolution) {
            // Deaths with no resolved killer credit nobody.
            if (!resolution.found()) {
                return null;
            }
            Role killerRole = states().role(resolution.killerId());
            boolean sameMatch = queries.instanceOf(resolution.killerId())
                    .map(i -> i.matchId() == instance.matchId()).orElse(false);
            // Killers who are not participants, or who belong to another match, get no credit and
            // trigger nothing.
            if (!killerRole.isParticipant() || !sameMatch) {
                return null;
            }
            long matchId = instance.matchId();
            // The kill is recorded in the stats even if the killer is offline; spawn-camp handling
            // and kill triggers below need an online killer.
            services.stats().recordPlayerKill(matchId, resolution.killerId(), killerRole, victimRole);
            Player killer = Bukkit.getPlayer(resolution.killerId());
            if (killer == null) {
                return null;
            }
            edge.spawnCamp().handleKill(matchId, killer, victim, killerRole, victimRole);
            Location loc = victim.getLocation();
            List<String> args = List.of(killer.getName(), victim.getName(),
                    TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc));
            // The general kill trigger runs before the role-specific one, and both get the same
            // arguments. Any killer who is not a hunter fires the speedrunner trigger.
            leaves.stateCommands().runEventModifiers("ON_PLAYER_KILLS", killer, matchId, args);
            leaves.stateCommands().runEventModifiers(killerRole == Role.HUNTER ? "ON_HUNTER_KILLS"
                    : "ON_SPEEDRUNNER_KILLS", killer, matchId, args);
            return killer;
        }

        private void recordScores(GameInstance instance, Player victim, Role victimRole,
                                  KillAttributionService.KillResolution resolution, Player killer, boolean eliminated) {
            long now = System.currentTimeMillis();
            // Self and natural deaths map straight across, and every other resolution kind counts
            // as a kill by someone.
            ScoreFacts.DeathKind kind = switch (resolution.kind()) {
                case SELF -> ScoreFacts.DeathKind.SELF;
                case NATURAL -> ScoreFacts.DeathKind.NATURAL;
                default -> ScoreFacts.DeathKind.KILLER;
            };
            // With no resolved killer the role is NONE; the killer id goes into the facts just as
            // resolveKill returned it.
            Role killerRole = resolution.found() ? states().role(resolution.killerId()) : Role.NONE;
            services.scores().recordDeath(new ScoreFacts.DeathFacts(instance.matchId(), victim.getUniqueId(),
                    victim.getName(), victimRole, resolution.killerId(), killerRole, kind, eliminated, now));
            // Kill facts are recorded only for an online killer credited by creditKill.
            if (killer != null) {
                services.scores().recordKill(KillFactsCollector.collect(services.scores().config(), queries, states(),
                        instance, killer, killer.getUniqueId(), killer.getName(), killerRole, victim, victimRole,
                        eliminated, now));
            }
        }

        @EventHandler(priority = EventPriority.HIGH)
        public void onMobDeath(EntityDeathEvent event) {
            LivingEntity entity = event.getEntity();
            // Player deaths are handled by onPlayerDeath; this handler covers only other living
            // entities.
            if (entity instanceof Player) {
                return;
            }
            // Only entities whose kill is credited to a player can count.
            Player killer = entity.getKiller();
            if (killer == null) {
                return;
            }
            Optional<GameInstance> found = liveMatchOf(killer);
            Role role = states().role(killer);
            if (found.isEmpty() || !found.get().begun() || !role.isParticipant()) {
                return;
            }
            GameInstance instance = found.get();
            long matchId = instance.matchId();
            EntityType type = entity.getType();
            ApiEvents.fireMobKillProgression(matchId, killer.getUniqueId(), entity);
            // ENDER_DRAGON counts as DRAGON, names in ANIMALS count as ANIMAL and everything else
            // as MOB. COW becomes ANIMAL and ZOMBIE becomes MOB.
            ScoreFacts.ProgressKind kind = type == EntityType.ENDER_DRAGON ? ScoreFacts.ProgressKind.DRAGON
                    : ANIMALS.contains(type.name()) ? ScoreFacts.ProgressKind.ANIMAL : ScoreFacts.ProgressKind.MOB;
            services.scores().recordProgress(new ScoreFacts.ProgressFacts(matchId, kind, killer.getUniqueId(),
                    killer.getName(), role, null, System.currentTimeMillis()));
            Location loc = entity.getLocation();
            // A non-empty list from the intercept modifiers replaces all of the mob's drops; an
            // empty list leaves the vanilla drops as they are.
            List<ItemStack> replaced = leaves.stateCommands().runInterceptModifiers("ON_MOB_KILLED", killer, matchId,
                    List.of(killer.getName(), type.name().toLowerCase(Locale.ROOT),
                            TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc)), false);
            if (!replaced.isEmpty()) {
                event.getDrops().clear();
                event.getDrops().addAll(replaced);
            }
            // The win check runs last and uses the lowercased type name, for example
            // "ender_dragon".
            win(instance, reads.winConditionEngine().mobSlain(instance.originLobbyId(), role,
                    type.name().toLowerCase(Locale.ROOT)));
        }
    }

    // ---- score feeds --------------------------------------------------------------------------

    /** Player-on-player damage inside a match: stats, score and the combat-hit event. */
    private final class ScoreDamageListener implements Listener {
        /**
         * MONITOR with ignoreCancelled means only damage that actually went through is counted.
         */
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onHit(EntityDamageByEntityEvent event) {
            if (!(event.getEntity() instanceof Player victim)) {
                return;
            }
            Player damager = KillAttributionService.playerDamager(event);
            if (damager == null || damager == victim) {
                return;
            }
            Optional<GameInstance> instance = liveMatchOf(victim);
            // The damager must be active in the victim's live match. No begun or role check
            // applies here, unlike the other score feeds.
            if (instance.isEmpty() || !queries.isActiveInInstance(instance.get().matchId(), damager.getUniqueId())) {
                return;
            }
            long matchId = instance.get().matchId();
            // The final damage is the amount left after Bukkit applies armor and other reductions.
            double damage = event.getFinalDamage();
            services.stats().getOrCreate(matchId, damager.getUniqueId()).damage += damage;
            services.stats().getOrCreate(matchId, victim.getUniqueId()).damageTaken += damage;
            // The victim's remaining health is estimated and clamped at zero: with 6 health and 8
            // damage it is 0.
            services.scores().recordDamage(new ScoreFacts.DamageFacts(matchId, damager.getUniqueId(),
                    damager.getName(), states().role(damager), victim.getUniqueId(), victim.getName(),
                    states().role(victim), damage, 0.0, Math.max(0.0, victim.getHealth() - damage),
                    System.currentTimeMillis()));
            ApiEvents.fireCombatHit(matchId, damager.getUniqueId(), victim.getUniqueId(), damage);
        }
    }

    /** Blocks broken and placed by match participants, for the score. */
    private final class MineListener implements Listener {
        /**
         * Only breaks that were not cancelled are recorded.
         */
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onBreak(BlockBreakEvent event) {
            record(event.getPlayer(), event.getBlock(), false);
        }

        /**
         * Only placements that were not cancelled are recorded.
         */
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onPlace(BlockPlaceEvent event) {
            record(event.getPlayer(), event.getBlockPlaced(), true);
        }

        private void record(Player player, Block block, boolean placed) {
            Optional<GameInstance> instance = liveMatchOf(player);
            Role role = states().role(player);
            if (instance.isEmpty() || !instance.get().begun() || !role.isParticipant()) {
                return;
            }
            String name = block.getType().name();
            // endsWith lets deepslate variants count as well, for example DEEPSLATE_DIAMOND_ORE.
            // Ancient debris must match its name exactly.
            services.scores().recordBlock(new ScoreFacts.BlockFacts(instance.get().matchId(), player.getUniqueId(),
                    player.getName(), role, placed, block.getType().getHardness(),
                    name.endsWith("DIAMOND_ORE"), name.endsWith("IRON_ORE"), name.equals("ANCIENT_DEBRIS"),
                    System.currentTimeMillis()));
        }
    }

    /**
     * Match progress: dimensions reached and advancements (score and events), items picked up,
     * and the advancement and item win conditions.
     */
    private final class ScoreActivityListener implements Listener {
        @EventHandler(priority = EventPriority.MONITOR)
        public void onWorldChange(PlayerChangedWorldEvent event) {
            Player player = event.getPlayer();
            Optional<GameInstance> instance = liveMatchOf(player);
            Role role = states().role(player);
            if (instance.isEmpty() || !instance.get().begun() || !role.isParticipant()) {
                return;
            }
            World.Environment environment = player.getWorld().getEnvironment();
            // Only entering the Nether or the End counts; a return to the overworld records
            // nothing. Every entry records again.
            if (environment == World.Environment.NETHER || environment == World.Environment.THE_END) {
                boolean nether = environment == World.Environment.NETHER;
                services.scores().recordProgress(new ScoreFacts.ProgressFacts(instance.get().matchId(),
                        nether ? ScoreFacts.ProgressKind.NETHER : ScoreFacts.ProgressKind.END, player.getUniqueId(),
                        player.getName(), role, null, System.currentTimeMillis()));
                ApiEvents.fireProgression(instance.get().matchId(), player.getUniqueId(), nether
                        ? com.syvolor.jmanhunt.api.event.MatchProgressionEvent.Kind.NETHER
                        : com.syvolor.jmanhunt.api.event.MatchProgressionEvent.Kind.END);
            }
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onAdvancement(PlayerAdvancementDoneEvent event) {
            Player player = event.getPlayer();
            Optional<GameInstance> instance = liveMatchOf(player);
            Role role = states().role(player);
            if (instance.isEmpty() || !instance.get().begun() || !role.isParticipant()) {
                return;
            }
            // The advancement key is its namespaced string, such as "minecraft:story/mine_stone".
            win(instance.get(), reads.winConditionEngine().advancementReached(instance.get().originLobbyId(), role,
                    event.getAdvancement().getKey().toString()));
        }

        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onPickup(EntityPickupItemEvent event) {
            if (!(event.getEntity() instanceof Player player)) {
                return;
            }
            Optional<GameInstance> instance = liveMatchOf(player);
            Role role = states().role(player);
            if (instance.isEmpty() || !instance.get().begun() || !role.isParticipant()) {
                return;
            }
            // The picked-up stack's material, lowercased, is checked as an acquired item.
            win(instance.get(), reads.winConditionEngine().itemAcquired(instance.get().originLobbyId(), role,
                    key(event.getItem().getItemStack().getType())));
        }
    }

    /** Crafted results count as acquired items for the win conditions. */
    private final class CraftListener implements Listener {
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onCraft(CraftItemEvent event) {
            // Craft clicks that produce no current item, or that come from a non-player, are
            // skipped.
            if (!(event.getWhoClicked() instanceof Player player) || event.getCurrentItem() == null) {
                return;
            }
            Optional<GameInstance> instance = liveMatchOf(player);
            Role role = states().role(player);
            if (instance.isEmpty() || !instance.get().begun() || !role.isParticipant()) {
                return;
            }
            win(instance.get(), reads.winConditionEngine().itemAcquired(instance.get().originLobbyId(), role,
                    key(event.getCurrentItem().getType())));
        }
    }

    // ---- modifier triggers ------------------------------------------------------------------

    /** ON_BLOCK_BROKEN and ON_BLOCK_PLACED; an intercepting behavior may swap the block. */
    private final class BlockTriggerListener implements Listener {
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onBreak(BlockBreakEvent event) {
            // A broken block's swap applies only while its spot is still AIR.
            fire("ON_BLOCK_BROKEN", event.getPlayer(), event.getBlock(), Material.AIR);
        }

        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onPlace(BlockPlaceEvent event) {
            // A null "after" means a placed block's swap applies whatever the block has become.
            fire("ON_BLOCK_PLACED", event.getPlayer(), event.getBlockPlaced(), null);
        }

        private void fire(String trigger, Player player, Block block, Material after) {
            Optional<GameInstance> instance = liveMatchOf(player);
            if (instance.isEmpty() || !instance.get().begun() || !states().role(player).isParticipant()) {
                return;
            }
            Location loc = block.getLocation();
            Material type = block.getType();
            // Modifiers receive the player's name, the block's material key and two location
            // formats, and may answer with a replacement material.
            Optional<Material> swap = leaves.stateCommands().runBlockModifiers(trigger, player,
                    instance.get().matchId(), List.of(player.getName(), key(type),
                            TagLocations.formatLocation(loc), TagLocations.formatBlockCenter(loc)));
            // A broken block's answer stands where it was once it is gone; a placed block's answer
            // replaces it.
            swap.ifPresent(material -> edge.tasks().run(() -> {
                // The swap runs as its own scheduled task, outside the event. The AIR check stops
                // it from overwriting a broken block's spot that something else has already
                // filled.
                if (after == null || block.getType() == after) {
                    block.setType(material);
                }
            }));
        }
    }

    /** ON_CRAFT_PREPARE; an intercepting behavior may replace the shown result. */
    private final class CraftTriggerListener implements Listener {
        /**
         * Runs whenever the crafting grid's shown result is recomputed, not only when the item is
         * taken.
         */
        @EventHandler(priority = EventPriority.HIGH)
        public void onPrepare(PrepareItemCraftEvent event) {
            ItemStack result = event.getInventory().getResult();
            if (!(event.getView().getPlayer() instanceof Player player) || result == null) {
                return;
            }
            Optional<GameInstance> instance = liveMatchOf(player);
            if (instance.isEmpty() || !instance.get().begun() || !states().role(player).isParticipant()) {
                return;
            }
            List<ItemStack> replaced = leaves.stateCommands().runInterceptModifiers("ON_CRAFT_PREPARE", player,
                    instance.get().matchId(), List.of(player.getName(), key(result.getType())), true);
            if (!replaced.isEmpty()) {
                // Only the first returned item becomes the result; any further items are ignored.
                event.getInventory().setResult(replaced.get(0));
            }
        }
    }

    /** ON_CLICK: a match participant clicks (left or right), with the held item's tag or material. */
    private final class ClickTriggerListener implements Listener {
        @EventHandler(priority = EventPriority.MONITOR)
        public void onClick(PlayerInteractEvent event) {
            // Pressure-plate and similar physical actions are skipped, and so are off-hand events,
            // so one click fires once for the main hand.
            if (event.getAction() == Action.PHYSICAL || event.getHand() == EquipmentSlot.OFF_HAND) {
                return;
            }
            Player player = event.getPlayer();
            Optional<GameInstance> instance = liveMatchOf(player);
            if (instance.isEmpty() || !instance.get().begun() || !states().role(player).isParticipant()) {
                return;
            }
            ItemStack held = player.getInventory().getItemInMainHand();
            // An empty hand reads "air". Otherwise the item's tag is used when it has one, and its
            // material key when it does not.
            String item = held == null || held.getType().isAir() ? "air"
                    : JmhItemApplier.readTag(held).orElse(key(held.getType()));
            // LEFT_CLICK_AIR and LEFT_CLICK_BLOCK map to LEFT, and every other action maps to
            // RIGHT.
            String side = event.getAction().name().startsWith("LEFT") ? "LEFT" : "RIGHT";
            leaves.stateCommands().runEventModifiers("ON_CLICK", player, instance.get().matchId(),
                    List.of(player.getName(), side, item));
        }
    }

    /** Hands the damage, teleports and quits of ghost sessions to the ghost runtime. */
    private static final class GhostListener implements Listener {
        private final GhostSessions ghosts;

        GhostListener(GhostSessions ghosts) {
            this.ghosts = ghosts;
        }

        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onDamage(EntityDamageEvent event) {
            // The session check comes first, so damage costs almost nothing while no ghost is
            // running. The damage is cancelled whenever the runtime reports it handled it.
            if (ghosts.hasActiveSessions()
                    && ghosts.onEntityDamage(event.getEntity(), event.getFinalDamage(), event.getDamageSource())) {
                event.setCancelled(true);
            }
        }

        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onTeleport(PlayerTeleportEvent event) {
            if (ghosts.hasActiveSessions()) {
                // The cause goes to the runtime as its enum name.
                ghosts.onTeleport(event.getPlayer(), event.getFrom(), event.getTo(), event.getCause().name());
            }
        }

        @EventHandler(priority = EventPriority.MONITOR)
        public void onQuit(PlayerQuitEvent event) {
            // Quits are passed on even with no active session, so the runtime always learns that a
            // player left.
            ghosts.onQuit(event.getPlayer());
        }

        /** A ghost stays on its anchor: shift, which would leave it, steers the ghost instead. */
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onDismount(EntityDismountEvent event) {
            // Only a dismount from the player's ghost anchor is cancelled, and only while sessions
            // are running.
            if (event.getEntity() instanceof Player player && ghosts.hasActiveSessions()
                    && ghosts.isAnchorRide(player, event.getDismounted())) {
                event.setCancelled(true);
            }
        }
    }
}
