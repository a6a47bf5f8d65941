package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.ClockRequest;
import com.syvolor.jmanhunt.command.DropRequest;
import com.syvolor.jmanhunt.command.DisplaySessions;
import com.syvolor.jmanhunt.command.EffectSinks;
import com.syvolor.jmanhunt.command.FlagStore;
import com.syvolor.jmanhunt.command.GhostSessions;
import com.syvolor.jmanhunt.command.ItemSpec;
import com.syvolor.jmanhunt.command.MessageSinks;
import com.syvolor.jmanhunt.command.ModifierTagScope;
import com.syvolor.jmanhunt.command.PaidArgGate;
import com.syvolor.jmanhunt.command.QuietConsoleDispatch;
import com.syvolor.jmanhunt.command.RosterValues;
import com.syvolor.jmanhunt.command.RunBlockSink;
import com.syvolor.jmanhunt.command.StatValues;
import com.syvolor.jmanhunt.command.SummonRequest;
import com.syvolor.jmanhunt.command.TagContext;
import com.syvolor.jmanhunt.command.TagCooldownStore;
import com.syvolor.jmanhunt.command.TagLocations;
import com.syvolor.jmanhunt.command.TagMovementStore;
import com.syvolor.jmanhunt.command.TagProvenance;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.MiscConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.JManhuntPlaceholders;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.items.ItemStacks;
import com.syvolor.jmanhunt.items.JmhSummonApplier;
import com.syvolor.jmanhunt.items.PotionNames;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.message.ActionBarService;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmanhunt.particles.ParticleSystems;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmhvalidator.core.script.TagHeads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The modifier engine of running matches: it decides which modifiers a match runs, fires their
 * behaviors on the match's triggers (start, intervals, deaths, kills, blocks, drops, inputs), builds
 * the tag context each command list runs in, and keeps the per-match engine state until the match
 * stops.
 */
public final class GameStateCommandManager {
    /** The settings the engine reads. */
    public record CommandReads(PlayerStateStore playerStates, ConfigService configService,
                               MiscConfig.Interop interop, PlayersSettingsFacade playersSettings) {}

    /** The services around the engine. */
    public record CommandEdge(EngineStateRepository engineStates, FakeSpectatorService fakes, JManhuntLogger log,
                              OverrideService overrides, JManhuntPlaceholders placeholders, TaskScheduler tasks,
                              ParticleSystems particles, Predicate<ItemStack> isCompass, Edition edition,
                              LongFunction<World> matchEndWorld) {}

    /** The command lists of a behavior, in run order. */
    static final List<String> LISTS = List.of("console", "player", "hunter", "speedrunner");
    /** How deep {@code <runblock>} may nest before it is refused. */
    static final int MAX_RUNBLOCK_DEPTH = 8;

    private final CommandReads reads;
    private final CommandEdge edge;
    private final MessageService messages;
    private final MatchQuery queries;
    private final FlagStore flags;
    private final EffectLedgerService effects;
    private final TagCooldownStore cooldowns;
    private final TagMovementStore movement;
    private final LongFunction<StatValues> statValues;
    private final IntervalDispatcher intervals;
    private final MatchStartRuns startRuns;
    private final MatchGameRules gameRules;
    private final InterceptDispatch intercepts;
    private final ModifierRollCall rollCall;
    private final ModifierLineRunner lines;
    private final WorldEditHook worldEdit;
    private final PlaceService places;
    private final GhostSessions ghosts = new AnchorGhostSessions(this::world);
    private final DisplaySessions displays;
    private final PaidArgGate paidGate;
    private final ActionBarService actionBars;
    /** Per match, the players holding an action bar a tag set. */
    private final Map<Long, Set<UUID>> barHolders = new HashMap<>();
    /** Per match, the warnings already logged, so a modifier firing every tick warns once. */
    private final Map<Long, Set<String>> warned = new HashMap<>();
    /**
     * Nesting depth of the <runblock> calls in progress. It rises before a nested run and falls
     * after it, so it only stays above zero while a run is still on the stack.
     */
    private int runBlockDepth;

    public GameStateCommandManager(CommandReads reads, CommandEdge edge, MessageService messages,
                                   SoundService sounds, MatchQuery queries, MatchAdmin admin, MatchControl control,
                                   FlagStore flags, MaxHealthService maxHealth, EffectLedgerService effects,
                                   TagCooldownStore cooldowns, TagMovementStore movement,
                                   LongFunction<StatValues> statValues) {
        this.reads = reads;
        this.edge = edge;
        this.messages = messages;
        this.queries = queries;
        this.flags = flags;
        this.effects = effects;
        this.cooldowns = cooldowns;
        this.movement = movement;
        this.statValues = statValues;
        ConfigService config = reads.configService();
        this.intervals = new IntervalDispatcher(config, edge.overrides(), queries, edge.tasks(),
                ThreadLocalRandom.current());
        MatchLiveness liveness = new MatchLiveness(queries, reads.playerStates());
        this.gameRules = new MatchGameRules(config, queries, liveness, edge.log());
        this.startRuns = new MatchStartRuns(queries, intervals, config, reads.playerStates(),
                liveness,
                // A dispatch without players is the console part alone.
                (name, id, players, matchId, args, used, sink, markUsed) ->
                        runBehavior(name, id, players, matchId, args, used, sink, markUsed, players.isEmpty()),
                // A run without named players covers every participant.
                (name, id, matchId, players) -> runBehavior(name, id, players.isEmpty() ? null : named(players),
                        matchId, List.of(), new HashSet<>(), null, true, true));
        this.intercepts = new InterceptDispatch(intervals, config, messages, edge.log(),
                (name, id, targets, matchId, args, arrived, sink) ->
                        runBehavior(name, id, targets, matchId, args, arrived, sink, false, true));
        this.rollCall = new ModifierRollCall(intervals, reads, edge, messages);
        this.lines = new ModifierLineRunner(new ModifierLineRunner.LineDeps(
                () -> reads.interop().getBlacklistedModifierCommands(), edge.log(), queries, intervals));
        this.worldEdit = new WorldEditHook(WorldEditHook.liveBackend(edge::log));
        this.places = new PlaceService(PlaceService::isWorldgenStructure,
                PlaceService.SchemBackend.live(() -> config.modifiers().schematics()));
        this.actionBars = new ActionBarService(messages, edge.tasks(), ActionBarService::broadcast);
        this.paidGate = new PaidArgGate(edge.edition(), new EditionUpsell(messages.upsell()), new HashSet<>());
        this.displays = new EntityDisplaySessions(this::stacks, this::world);
    }

    /** The engine-state database (null when it did not open). */
    public EngineStateRepository engineStates() {
        return edge.engineStates();
    }

    /** The ghost sessions of the tags. */
    public GhostSessions ghostSessions() {
        return ghosts;
    }

    /** The modifiers the match runs. */
    public List<String> enabledModifiers(long matchId) {
        return intervals.enabledModifiers(matchId);
    }

    public int enabledModifierCount(long matchId) {
        return enabledModifiers(matchId).size();
    }

    // ---- triggers -----------------------------------------------------------------------------

    /** Fires an event trigger for the player (event args in the trigger's order). */
    public void runEventModifiers(String trigger, Player player, long matchId, List<String> args) {
        intercepts.run(trigger, player, matchId, args, false);
    }

    /**
     * Fires an interceptable drop trigger; the winning {@code <intercept>} answer as stacks, empty
     * when nothing intercepted (keep the original drops).
     */
    public List<ItemStack> runInterceptModifiers(String trigger, Player player, long matchId, List<String> args,
                                                 boolean singleOnly) {
        return intercepts.run(trigger, player, matchId, args, singleOnly);
    }

    /** Fires an interceptable block trigger; the block it answered, empty to keep the original. */
    public Optional<Material> runBlockModifiers(String trigger, Player player, long matchId, List<String> args) {
        return intercepts.runBlock(trigger, player, matchId, args);
    }

    /**
     * The game began: the ON_START behaviors that run before the pre-start, the interval clocks,
     * and, when no headstart holds anybody, the ones ordered after it.
     */
    public void runModifierStarts(long matchId) {
        startRuns.runModifierStarts(matchId);
        // Interval runs cover all online participants, console included, and do not mark anyone as
        // started.
        intervals.startIntervals(matchId,
                (name, id, match) -> runBehavior(name, id, null, match, List.of(), new HashSet<>(), null,
                        false, true));
        // While anyone is held by a headstart, the after-pre-start behaviors wait for
        // runAfterForUnheld at the release.
        if (!anyoneHeld(matchId)) {
            startRuns.runPostStartModifiers(matchId);
        }
    }

    /**
     * A headstart ran out: the after-pre-start behaviors run, each after its delay, for the players
     * no longer held (each player once), and their console part once per match, at the first release.
     */
    public void runAfterForUnheld(long matchId) {
        Optional<GameInstance> instance = queries.instance(matchId);
        // The flag is set before the console part runs, so a second release in the same match
        // skips it even if the first run is still in progress.
        if (instance.isPresent() && !instance.get().postStartFired()) {
            instance.get().setPostStartFired(true);
            startRuns.runAfterConsole(matchId);
        }
        startRuns.runAfterForUnheld(matchId);
    }

    private boolean anyoneHeld(long matchId) {
        Optional<GameInstance> instance = queries.instance(matchId);
        // A missing match counts as nobody held.
        return instance.isPresent()
                && instance.get().activeIds().stream().anyMatch(instance.get()::isHeadstartHeld);
    }

    /** The ON_START lists of a player who joined after the start (their own lists, no console). */
    public void runStartForPlayer(long matchId, Player player) {
        for (String name : enabledModifiers(matchId)) {
            for (String id : reads.configService().behaviorIds(name)) {
                // Behaviors ordered after the pre-start are left out here. A late joiner gets
                // those through runAfterForPlayers once the match has passed its pre-start.
                if (ModifierTriggers.runsOn(reads.configService().runsOn(name, id), "ON_START")
                        && !ModifierTriggers.runsAfterPrestart(reads.configService().preStartOrder(name, id))) {
                    // The console part is left out so it does not repeat for every late joiner,
                    // and the used set is fresh for this one player.
                    runBehavior(name, id, List.of(player), matchId, List.of(), new HashSet<>(), null, false, false);
                }
            }
        }
    }

    /** The match's enabled modifiers, broadcast. */
    public void sendModStartBroadcasts(long matchId) {
        rollCall.sendMatchWide(matchId);
    }

    /** The match's enabled modifiers, to one player. */
    public void sendModStartBroadcastsToPlayer(long matchId, Player player) {
        rollCall.sendToPlayer(matchId, player);
    }

    /**
     * Players entered a begun match (joined, or moved in as spectators): each participant not yet
     * started gets the modifier roll call and their ON_START lists, and the after-pre-start ones
     * when the match is past its pre-start.
     */
    public void trackMatchEntry(Set<UUID> playerIds) {
        for (UUID id : playerIds) {
            Player player = Bukkit.getPlayer(id);
            Optional<GameInstance> instance = queries.instanceOf(id);
            if (player == null || instance.isEmpty() || !instance.get().begun() || instance.get().ending()) {
                continue;
            }
            GameInstance match = instance.get();
            // The role is checked first, so a non-participant is never marked and can still be
            // started after becoming a participant. markStartFired failing means this player was
            // already started.
            if (!reads.playerStates().role(player).isParticipant() || !match.markStartFired(id)) {
                continue;
            }
            sendModStartBroadcastsToPlayer(match.matchId(), player);
            runStartForPlayer(match.matchId(), player);
            // After-pre-start lists run for an entrant only once the match has fired them for
            // everyone else.
            if (match.postStartFired()) {
                startRuns.runAfterForPlayers(match.matchId(), List.of(player));
            }
        }
    }

    /**
     * Modifiers were toggled while the match runs: a modifier the match now runs is announced and
     * its ON_START behaviors run at once (once per match while advanced.misc.modifier-editor
     * prevent-duplicate-toggle is on); one it no longer runs simply stops firing.
     */
    public void syncModifierToggles(long matchId, List<String> names) {
        Optional<GameInstance> instance = queries.instance(matchId);
        if (instance.isEmpty() || !instance.get().begun() || instance.get().ending()) {
            return;
        }
        List<String> actives = enabledModifiers(matchId);
        boolean showAuthors = ModifierBroadcastService.showAuthors(edge.edition(), reads.configService());
        boolean once = reads.configService().getBoolean("advanced.misc.modifier-editor.prevent-duplicate-toggle", true);
        for (String name : names) {
            // With prevent-duplicate-toggle, a modifier toggled on again in the same match stays quiet.
            if (!actives.contains(name) || (!instance.get().markToggleRun(name) && once)) {
                continue;
            }
            ModifierBroadcastService.sendSingleBroadcast(reads.configService().modifiers(), name, actives,
                    showAuthors, messages);
            for (String id : reads.configService().behaviorIds(name)) {
                if (ModifierTriggers.runsOn(reads.configService().runsOn(name, id), "ON_START")) {
                    // Null targets run the behavior, console included, for every online
                    // participant.
                    runBehavior(name, id, null, matchId, List.of(), new HashSet<>(), null, false, true);
                }
            }
        }
    }

    /** A match started: the managed gamerules and the daytime reset of the game-rules section. */
    public void gameRulesAtStart(long matchId) {
        gameRules.matchStarted(matchId);
    }

    /** A match ended: the managed gamerules get their former values back once no other match runs. */
    public void gameRulesAtEnd(long matchId) {
        gameRules.matchEnded(matchId);
    }

    /** The match stopped: everything the engine scheduled or kept for it is dropped. */
    public void stopMatch(long matchId) {
        // Action bars the tags hold stop with the match.
        for (UUID holder : barHolders.getOrDefault(matchId, Set.of())) {
            Player player = Bukkit.getPlayer(holder);
            if (player != null) {
                actionBars.clearTo(player);
            }
        }
        // Removed only after the loop, so every holder's bar is cleared first.
        barHolders.remove(matchId);
        intervals.clearMatch(matchId);
        intercepts.clearMatch(matchId);
        lines.clearMatch(matchId);
        worldEdit.clearMatch(matchId);
        ghosts.clearMatch(matchId);
        displays.clearMatch(matchId);
        edge.particles().clearMatch(matchId);
        // A later match with the same id warns afresh.
        warned.remove(matchId);
    }

    // ---- behavior runs ------------------------------------------------------------------------

    private List<Player> named(List<String> names) {
        List<Player> players = new ArrayList<>();
        for (String name : names) {
            // Names that match no online player are dropped. When none match, the run still has
            // its console part but no targets.
            Player player = Bukkit.getPlayerExact(name);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Runs one behavior of a modifier: the console list once, the player list for each target, and
     * the hunter/speedrunner lists for the targets of that side. Null targets are every online
     * participant of the match. {@code used} collects the targets already served, so a
     * repeated run skips them; {@code markUsed} marks the served targets as started.
     */
    private void runBehavior(String name, String id, List<Player> targets, long matchId, List<String> args,
                             Set<String> used, Consumer<List<ItemSpec>> sink, boolean markUsed,
                             boolean withConsole) {
        Optional<GameInstance> instance = queries.instance(matchId);
        // Runs for a match that is gone, not active or ending are dropped without effect.
        if (instance.isEmpty() || !instance.get().active() || instance.get().ending()) {
            return;
        }
        ModifierBehavior behavior = reads.configService().modifiers().behavior(name, id);
        boolean perExecutorChance = perExecutor(behavior, true);
        // A chance without PER_EXECUTOR is rolled once here. A miss drops the whole run, console
        // list included. A PER_EXECUTOR chance is rolled per target further down instead.
        if (!perExecutorChance && !chanceHolds(behavior)) {
            return;
        }
        List<Player> fresh = new ArrayList<>();
        // Null targets are resolved when the run starts, so they cover the participants online at
        // that moment.
        for (Player target : targets == null ? queries.onlineParticipants(matchId) : targets) {
            // Targets are keyed by lower-cased name, so a name listed twice, or one already in the
            // caller's used set, is served only once.
            if (used.add(target.getName().toLowerCase(Locale.ROOT))) {
                fresh.add(target);
            }
        }
        List<ModifierTagScope.Participant> participants = participants(matchId);
        Consumer<String> warn = warnOnce(matchId, name);
        // Unless pick-random is PER_EXECUTOR, the random lists are rolled once here and every
        // target gets the same pick. Otherwise runList resolves each list anew, so each target
        // rolls its own.
        Map<String, List<String>> shared = ModifierCommandLists.shared(reads.configService(), name, id,
                !perExecutor(behavior, false),
                token -> com.syvolor.jmanhunt.command.MatchRandomRolls.roll(token, participants,
                        ThreadLocalRandom.current(), warn, paidGate.allowsPaidArgs()));
        // Functions the console list defines are seen by every target's lists, as the validator's
        // TagFunctionScope has it; a target's own definitions stay with that target.
        Map<String, String> functions = new HashMap<>();
        if (withConsole) {
            // The console list gets an executor only when exactly one fresh target exists. With
            // zero or two or more targets it runs with none.
            Player executor = fresh.size() == 1 ? fresh.get(0) : null;
            runList(name, id, "console", shared, null, executor, matchId, participants, sink, functions, args);
        }
        for (Player target : fresh) {
            // A target that misses its own roll runs none of its lists and, with markUsed, is not
            // marked as started either.
            if (perExecutorChance && !chanceHolds(behavior)) {
                continue;
            }
            Role role = reads.playerStates().role(target);
            // Each target starts from a copy of the console's functions. Its player and side lists
            // share that copy, but nothing it defines reaches the next target.
            Map<String, String> targetFunctions = new HashMap<>(functions);
            runList(name, id, "player", shared, target, target, matchId, participants, sink, targetFunctions, args);
            if (role == Role.HUNTER) {
                runList(name, id, "hunter", shared, target, target, matchId, participants, sink, targetFunctions, args);
            } else if (role == Role.SPEEDRUNNER) {
                runList(name, id, "speedrunner", shared, target, target, matchId, participants, sink,
                        targetFunctions, args);
            }
            // Marked only after the target's lists ran.
            if (markUsed) {
                instance.get().markStartFired(target.getUniqueId());
            }
        }
    }

    private void runList(String name, String id, String which, Map<String, List<String>> shared, Player runAs,
                         Player executor, long matchId, List<ModifierTagScope.Participant> participants,
                         Consumer<List<ItemSpec>> sink, Map<String, String> functions, List<String> args) {
        // A list rolled once for the run takes precedence. Any other list is resolved on each
        // call.
        List<String> commands = shared.containsKey(which)
                ? shared.get(which)
                : ModifierCommandLists.resolve(reads.configService(), name, id, which);
        // An empty list builds no tag context.
        if (commands.isEmpty()) {
            return;
        }
        TagContext context = new TagContext(
                new ModifierTagScope(executor == null ? null : executor.getName(), participants,
                        warnOnce(matchId, name)),
                matchId, name, paidGate, sinks(name, id, matchId, executor), sink);
        context.shareFunctions(functions);
        // The trigger's (or <runblock>'s) args are what <args> reads outside a function.
        context.enterCall(args == null ? List.of() : new ArrayList<>(args));
        lines.run(commands, runAs, context, TagProvenance.of(name, id, which));
    }

    // PER_EXECUTOR scopes roll per target; anything else (PER_INVOKE, unset) once per run.
    private static boolean perExecutor(ModifierBehavior behavior, boolean chance) {
        if (behavior == null || behavior.getOptions() == null) {
            return false;
        }
        ModifierBehavior.Options options = behavior.getOptions();
        String scope;
        if (chance) {
            scope = options.getSuccessChance() == null ? null : options.getSuccessChance().getBehavior();
        } else {
            scope = options.getExecution() == null || options.getExecution().getPickRandom() == null
                    ? null : options.getExecution().getPickRandom().getBehavior();
        }
        // The scope is stripped and matched case-insensitively, so " per_executor " counts. Any
        // other value, or none, means once per run.
        return scope != null && scope.strip().equalsIgnoreCase("PER_EXECUTOR");
    }

    // options.success-chance.chance, from 0 to 1; unset always runs.
    private static boolean chanceHolds(ModifierBehavior behavior) {
        // A behavior without options or without a chance always runs.
        if (behavior == null || behavior.getOptions() == null || behavior.getOptions().getSuccessChance() == null
                || behavior.getOptions().getSuccessChance().getChance() == null) {
            return true;
        }
        double chance = behavior.getOptions().getSuccessChance().getChance();
        // nextDouble is in [0, 1). A chance of 0 or below never runs, 1 or above always runs, and
        // 0.25 runs about one run in four.
        return ThreadLocalRandom.current().nextDouble() < chance;
    }

    /** The match's online hunters and speedrunners who still play, with their side as team. */
    private List<ModifierTagScope.Participant> participants(long matchId) {
        List<ModifierTagScope.Participant> participants = new ArrayList<>();
        for (Player player : queries.onlineParticipants(matchId)) {
            // Fake spectators count as online participants but are kept out of the tag roster.
            if (edge.fakes().isFakeSpectator(player)) {
                continue;
            }
            participants.add(new ModifierTagScope.Participant(player.getName(),
                    reads.playerStates().role(player).name()));
        }
        return participants;
    }

    private Consumer<String> warnOnce(long matchId, String name) {
        return problem -> {
            // The key is modifier plus problem text, so each distinct problem is logged once per
            // match until stopMatch clears the set.
            if (warned.computeIfAbsent(matchId, k -> new HashSet<>()).add(name + ":" + problem)) {
                edge.log().warning("Modifier '" + name + "': " + problem);
            }
        };
    }

    // ---- the tag sinks of a run -------------------------------------------------------------

    private TagContext.Sinks sinks(String name, String id, long matchId, Player executor) {
        return new TagContext.Sinks(
                edge.placeholders(),
                new NamedPlayerSinks(this::stacks, ref -> world(ref, matchId)),
                roster(),
                statValues.apply(matchId),
                flags,
                cooldowns,
                lines.delayControl(name, id, matchId),
                request -> places.placeBlock(name, matchId, request, warnOnce(matchId, name)),
                request -> drop(matchId, request),
                this::clock,
                request -> readBlock(matchId, request),
                (request, modifierId) -> ParticleSinkWiring.submit(edge.particles(), queries, request, modifierId,
                        matchId, executor),
                (effectId, namespace) -> ParticleSinkWiring.cancel(edge.particles(), matchId, effectId, namespace),
                request -> worldEdit.fill(request, name, matchId),
                request -> worldEdit.replace(request, name, matchId),
                runBlocks(),
                EffectiveSettingReader.forMatch(matchId, queries, edge.overrides(), reads.configService()),
                MessageSinks.of(() -> queries.instance(matchId).map(queries::onlineMatchRoster).orElse(List.of()),
                        messages::parse, actionBars, barHolders.computeIfAbsent(matchId, k -> new HashSet<>())),
                EffectSinks.of(effects),
                movement, ghosts, displays, (request, tag) -> summon(name, matchId, request, tag));
    }

    /**
     * {@code <summon>}: the mob spawns at the request's spot, made from its native data when it has
     * some, then takes its JMH summon data.
     */
    private boolean summon(String name, long matchId, SummonRequest request, String tag) {
        Consumer<String> warn = warnOnce(matchId, name);
        Optional<World> world = ModifierTagSinks.spawnWorld(name, "summon", request.worldAlias(), request.x(),
                request.z(), warn);
        // "minecraft:Zombie" becomes "zombie". It is then matched case-insensitively against the
        // EntityType names, and only spawnable types are kept.
        String kind = request.mobType().toLowerCase(Locale.ROOT).replaceFirst("^minecraft:", "");
        EntityType type = java.util.Arrays.stream(EntityType.values())
                .filter(known -> known.name().equalsIgnoreCase(kind) && known.isSpawnable()).findFirst().orElse(null);
        // Only an unknown mob type is warned about here. An unresolved world returns false without
        // another message at this point.
        if (world.isEmpty() || type == null) {
            if (world.isPresent()) {
                warn.accept("Tag <summon> cannot summon '" + request.mobType() + "': " + tag);
            }
            return false;
        }
        Location at = new Location(world.get(), request.x(), request.y(), request.z());
        Entity entity;
        try {
            // The native blob is spliced in after the id as further compound fields. For example,
            // a blob Health:5f gives {id:"minecraft:zombie",Health:5f}.
            entity = request.nativeBlob().isEmpty() ? world.get().spawnEntity(at, type) : Bukkit.getEntityFactory()
                    .createEntitySnapshot("{id:\"minecraft:" + kind + "\"," + request.nativeBlob().get() + "}")
                    .createEntity(at);
        } catch (IllegalArgumentException refused) {
            warn.accept("Tag <summon> could not summon '" + request.mobType() + "' (" + refused.getMessage() + "): "
                    + tag);
            return false;
        }
        // The tag's first character is dropped before its head name is taken, so tag must be at
        // least one character long.
        JmhSummonApplier.apply(entity, request.summon(), warn, messages::parse, TagHeads.tagName(tag.substring(1)),
                tag);
        return true;
    }

    /** Live stacks for the item specs of a tag, warning in the log about bad ones. */
    private List<ItemStack> stacks(List<ItemSpec> specs) {
        return ItemStacks.fromSpecs(specs, edge.log()::warning, messages::parse,
                PotionNames.from(messages.modifiers()));
    }

    /** A world reference; the End of a match resolves to the match's own End when it has one. */
    private Optional<World> world(String ref, long matchId) {
        // "end" and "the_end" match after stripping, in any case. When the match has no End world,
        // the name resolves like any other.
        if (ref != null && (ref.strip().equalsIgnoreCase("end") || ref.strip().equalsIgnoreCase("the_end"))) {
            World end = edge.matchEndWorld().apply(matchId);
            if (end != null) {
                return Optional.of(end);
            }
        }
        return TeleportService.resolveWorld(ref, Bukkit.getWorlds());
    }

    private RosterValues roster() {
        return name -> {
            Player player = name == null ? null : Bukkit.getPlayerExact(name);
            // An unknown or offline name, or a player without a world, gives no location.
            if (player == null || player.getWorld() == null) {
                return Optional.empty();
            }
            Location at = player.getLocation();
            return Optional.of(new TagLocations.TeleportRequest(at.getWorld().getName(), at.getX(), at.getY(),
                    at.getZ(), at.getYaw(), at.getPitch()));
        };
    }

    private boolean drop(long matchId, DropRequest request) {
        Optional<World> world = ModifierTagSinks.spawnWorld("dropitem", "dropitem", request.worldAlias(),
                request.x(), request.z(), warnOnce(matchId, "dropitem"));
        if (world.isEmpty()) {
            return false;
        }
        List<ItemStack> stacks = ItemStacks.fromSpecs(request.specs(), warnOnce(matchId, "dropitem"),
                messages::parse, PotionNames.from(messages.modifiers()));
        Location at = new Location(world.get(), request.x(), request.y(), request.z());
        for (ItemStack stack : stacks) {
            world.get().dropItem(at, stack).setPickupDelay(request.pickupDelayTicks());
        }
        // True only when at least one stack was built. Every dropped stack gets the same pickup
        // delay.
        return !stacks.isEmpty();
    }

    // Clock lines act on every world, as the vanilla commands do; the line runner already refuses
    // them while more than one match runs.
    private boolean clock(ClockRequest request) {
        // Each ClockRequest kind needs its own case here. For example, TimeAdd with 6000 ticks
        // becomes "time add 6000", and a CLEAR weather mode becomes "weather clear".
        String line = switch (request) {
            case ClockRequest.Rule rule -> "gamerule " + rule.name() + " " + rule.value();
            case ClockRequest.TimeSet set -> "time set " + set.ticks();
            case ClockRequest.TimeAdd add -> "time add " + add.ticks();
            case ClockRequest.Weather weather -> "weather " + weather.mode().name().toLowerCase(Locale.ROOT);
        };
        return QuietConsoleDispatch.dispatchResult(line);
    }

    private Optional<String> readBlock(long matchId, com.syvolor.jmanhunt.command.BlockReadRequest request) {
        Optional<World> world = ModifierTagSinks.spawnWorld("getblock", "getblock", request.worldAlias(),
                request.x(), request.z(), warnOnce(matchId, "getblock"));
        // The block's material name in lower case, for example "stone". Empty when the world does
        // not resolve.
        return world.map(w -> w.getBlockAt(request.x(), request.y(), request.z()).getType().name()
                .toLowerCase(Locale.ROOT));
    }

    /** {@code <runblock>}: another behavior of the same modifier, run for the caller's executor. */
    private RunBlockSink runBlocks() {
        return (context, behaviorId, callArgs) -> {
            // The behavior is looked up in the caller's own modifier, so a block can only run
            // behaviors of the same modifier.
            String name = context.provenance().modifierId();
            if (!reads.configService().behaviorIds(name).contains(behaviorId)) {
                context.scope().warn("Tag <runblock> found no behavior '" + behaviorId + "' in '" + name + "'.");
                return;
            }
            // Checked after the behavior lookup, so an unknown id warns about the id even when the
            // depth limit is reached. With a limit of 8, eight nested blocks run and the ninth is
            // skipped with a warning.
            if (runBlockDepth >= MAX_RUNBLOCK_DEPTH) {
                context.scope().warn("Tag <runblock> nests deeper than " + MAX_RUNBLOCK_DEPTH
                        + " blocks; skipping '" + behaviorId + "'.");
                return;
            }
            runBlockDepth++;
            try {
                // Targets are picked from a snapshot of the online players taken when the block
                // runs.
                List<Player> targets = RunBlockSupport.targets(context, List.copyOf(Bukkit.getOnlinePlayers()));
                // The console list runs only when no target was resolved. With targets, only their
                // own player and side lists run. A fresh used set means this call never skips a
                // target because of an earlier run.
                runBehavior(name, behaviorId, targets, context.matchId(), callArgs, new HashSet<>(),
                        context.interceptSink(), false, targets.isEmpty());
            } finally {
                // Lowered in finally so a run that throws does not leave the counter raised, which
                // would shrink the limit for every later <runblock>.
                runBlockDepth--;
            }
        };
    }
}
