/*
 * Builds the match subsystem's object graph from the four wiring bundles (services, reads, texts,
 * edge) and one snapshot of the configuration root. Construction runs in three stages that must
 * stay in this order. earlyParts makes the stores, settings facades, health and effect ledgers,
 * nametag service and particle emitter. newStateCommands builds the command manager from those.
 * lateParts then builds messaging, death and kill services, lifecycle services, particle services
 * and listeners. Each collaborator is created once and the same instance is handed to every
 * consumer. parts returns the result as one Parts record.
 */
package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.FlagStore;
import com.syvolor.jmanhunt.command.TagCooldownStore;
import com.syvolor.jmanhunt.command.TagMovementStore;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.ParticlesConfig;
import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.lobby.config.MatchSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.lobby.config.WinConditionsSettingsFacade;
import com.syvolor.jmanhunt.match.GameWiring.GameEdge;
import com.syvolor.jmanhunt.match.GameWiring.GameReads;
import com.syvolor.jmanhunt.match.GameWiring.GameServices;
import com.syvolor.jmanhunt.match.GameWiring.GameTexts;
import com.syvolor.jmanhunt.match.autostart.AutostartService;
import com.syvolor.jmanhunt.match.autostart.paid.PaidAutostartService;
import com.syvolor.jmanhunt.match.lifecycle.MatchControl;
import com.syvolor.jmanhunt.match.lifecycle.MatchFinishService;
import com.syvolor.jmanhunt.match.lifecycle.MatchMessaging;
import com.syvolor.jmanhunt.match.lifecycle.MatchStartService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStartWiring;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.match.lifecycle.TimeLimitService;
import com.syvolor.jmanhunt.match.listeners.MatchListenerFactory;
import com.syvolor.jmanhunt.match.prestart.PrestartService;
import com.syvolor.jmanhunt.particles.ParticleEmitter;
import com.syvolor.jmanhunt.player.NametagVisibilityService;
import com.syvolor.jmanhunt.world.border.PseudoborderParticleService;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

/** Builds the match's collaborator graph. */
public final class MatchAssembly {
    /**
     * Private and never called, so the class cannot be instantiated; every member is static and
     * used only through parts and the helpers below.
     */
    private MatchAssembly() {}

    /** The per-lobby setting facades cut from one {@link JManhuntConfig} read. */
    private record SettingsFacades(
            MatchSettingsFacade match,
            PlayersSettingsFacade players,
            WinConditionsSettingsFacade winConditions) {}

    /** The match's assembled service parts. */
    public record Parts(
            GameServices services,
            GameReads reads,
            GameTexts texts,
            GameEdge edge,
            GameStateCommandManager stateCommands,
            MatchStore store,
            MatchMessaging messaging,
            TimeLimitService timeLimits,
            PrestartService prestart,
            AutostartService autostart,
            MatchFinishService matchFinish,
            MatchStartService matchStart,
            PseudoborderParticleService pseudoborderParticles,
            FlagStore flagStore,
            TagCooldownStore cooldownStore,
            TagMovementStore movementStore,
            CountdownService countdowns,
            LimboFeedbackService limbo,
            DeathMessageService deaths,
            KillAttributionService kills,
            MaxHealthService maxHealth,
            EffectLedgerService effects,
            WinConditionTextService winConditions,
            MatchSettingsFacade matchSettings,
            PlayersSettingsFacade playersSettings,
            WinConditionsSettingsFacade winConditionsSettings,
            MatchListenerFactory listeners,
            com.syvolor.jmanhunt.particles.ParticleSystems particleSystems,
            InputTriggerService inputTriggers) {}

    /**
     * Handed as a method reference to both MaxHealthService and each MatchStatValues, so both look
     * up max health through the same attribute. The Bukkit result is returned as is, with no null
     * check here.
     */
    static org.bukkit.attribute.AttributeInstance maxHealthAttribute(Player player) {
        return player.getAttribute(Attribute.MAX_HEALTH);
    }

    /**
     * Carries the first stage's results into parts and lateParts. The emitter sits next to the
     * particle systems built on it so lateParts can hand the same emitter to the pseudoborder and
     * sphere services.
     */
    private record EarlyParts(
            SettingsFacades facades,
            FlagStore flags,
            TagCooldownStore cooldowns,
            TagMovementStore movement,
            MaxHealthService health,
            EffectLedgerService effects,
            MatchStore store,
            NametagVisibilityService nametags,
            ParticleEmitter emitter,
            com.syvolor.jmanhunt.particles.ParticleSystems particles) {}

    /**
     * Carries the second stage's results back to parts. The disconnect-credit service is kept
     * here, but parts does not copy it into Parts. It stays reachable only through the listener
     * factory that received it.
     */
    private record LateParts(
            CountdownService countdowns,
            MatchMessaging messaging,
            LimboFeedbackService limbo,
            DeathMessageService deaths,
            KillAttributionService kills,
            Lifecycle lifecycle,
            PseudoborderParticleService pseudoborderParticles,
            DisconnectDeathService deathCredit,
            MatchListenerFactory listeners,
            InputTriggerService inputTriggers) {}

    // First slice: the per-lobby configuration facades, the tag stores
    // (FlagStore/TagCooldownStore/TagMovementStore), the max-health/effect-ledger services,
    // the role store, the nametag service and the particle emitter/systems.
    private static EarlyParts earlyParts(
            MatchQuery queries,
            MatchAdmin admin,
            GameServices services,
            GameReads reads,
            GameEdge edge,
            JManhuntConfig root,
            PlayerSettings players) {
        // The role store is created before the nametag service because newNametags takes it as an
        // argument. The same store instance is also returned so later stages share it.
        var store = new MatchStore(services.playerStates(), edge.edition());
        // Built once and used twice below, so the particle systems and the later particle services
        // draw on one emitter.
        var emitter = particleEmitter(queries, edge);
        // The facades are cut from the same root snapshot that parts passed in. The three tag
        // stores start empty and are shared from here on by the commands, lifecycle services and
        // listeners.
        return new EarlyParts(
                settingsFacades(root, edge),
                new FlagStore(),
                new TagCooldownStore(),
                new TagMovementStore(),
                newMaxHealth(queries, admin, edge),
                newEffectLedger(edge),
                store,
                newNametags(services, reads, edge, root, players, store),
                emitter,
                new com.syvolor.jmanhunt.particles.ParticleSystems(
                        emitter,
                        java.util.concurrent.ThreadLocalRandom.current(),
                        edge.log()::warning));
    }

    /** Assembles all match collaborators and their dependency graph. */
    public static Parts parts(
            MatchQuery queries,
            MatchAdmin admin,
            MatchControl control,
            GameServices services,
            GameReads reads,
            GameTexts texts,
            GameEdge edge) {
        // The configuration supplier is read once here. This root is used for most settings in the
        // graph. newLifecycle and newSphereParticles call the supplier again themselves during the
        // same assembly.
        var root = edge.configRoot().get();
        var players = root.getSettings().getPlayers();
        // The early stage must come first: the command manager below needs its stores, health and
        // effect ledgers and particle systems.
        var early = earlyParts(queries, admin, services, reads, edge, root, players);
        var facades = early.facades();
        var flagStore = early.flags();
        var cooldownStore = early.cooldowns();
        var movementStore = early.movement();
        var maxHealth = early.health();
        var effects = early.effects();
        var store = early.store();
        var particleSystems = early.particles();
        // The command manager is built between the two stages. The late stage's lifecycle,
        // disconnect-credit, listener and input-trigger services all take it as an argument. The
        // interop settings come from the advanced/misc section of the same root.
        var stateCommands = newStateCommands(
                queries,
                admin,
                control,
                services,
                reads,
                texts,
                edge,
                root.getAdvanced().getMisc().getInterop(),
                facades.players(),
                flagStore,
                maxHealth,
                effects,
                cooldownStore,
                movementStore,
                store,
                particleSystems);
        // Receives the early parts whole, so the late stage reuses the same store, facades and
        // ledgers instead of building new ones.
        var late = lateParts(early, queries, admin, control, services, reads, texts, edge, root, stateCommands);
        // Several fields come from the lifecycle record, which is flattened here. The nametag
        // service, the emitter and the disconnect-credit service are not fields of Parts.
        return new Parts(
                services,
                reads,
                texts,
                edge,
                stateCommands,
                store,
                late.messaging(),
                late.lifecycle().timeLimits(),
                late.lifecycle().prestart(),
                late.lifecycle().autostart(),
                late.lifecycle().matchFinish(),
                late.lifecycle().matchStart(),
                late.pseudoborderParticles(),
                flagStore,
                cooldownStore,
                movementStore,
                late.countdowns(),
                late.limbo(),
                late.deaths(),
                late.kills(),
                maxHealth,
                effects,
                late.lifecycle().winConditions(),
                facades.match(),
                facades.players(),
                facades.winConditions(),
                late.listeners(),
                particleSystems,
                late.inputTriggers());
    }

    // Second slice: the countdown timer, the messaging facade, the limbo/death feedback
    // services, the kill-attribution service, the lifecycle services, the engine particle and
    // disconnect-credit services, and the listener/input-trigger services. Takes the early
    // parts plus the command manager.
    private static LateParts lateParts(
            EarlyParts early,
            MatchQuery queries,
            MatchAdmin admin,
            MatchControl control,
            GameServices services,
            GameReads reads,
            GameTexts texts,
            GameEdge edge,
            JManhuntConfig root,
            GameStateCommandManager stateCommands) {
        // These re-read the sections from the root passed in, which is the same snapshot parts
        // used. The early stage's copies are not threaded through.
        var players = root.getSettings().getPlayers();
        var engine = root.getWorldEngine();
        var facades = early.facades();
        var flagStore = early.flags();
        var cooldownStore = early.cooldowns();
        var movementStore = early.movement();
        var maxHealth = early.health();
        var effects = early.effects();
        var store = early.store();
        var nametags = early.nametags();
        var particleEmitter = early.emitter();
        // One countdown service is shared by prestart and autostart. It runs on the edge's task
        // scheduler.
        var countdowns = new CountdownService(edge.tasks());
        // Built before limbo, deaths and the lifecycle services, since each of them routes output
        // through this facade.
        var messaging = newMessaging(texts, root, store, reads);
        var limbo = newLimbo(services, texts, edge, store, facades.match(), cooldownStore, messaging);
        var deaths = newDeaths(services, texts, edge, messaging, players);
        // The disconnect-handling section comes from the advanced match controls. The kill service
        // is built before the lifecycle because match finish takes it, and before the
        // disconnect-credit service, which shares it.
        var kills = newKills(services, queries, edge, root.getAdvanced()
                .getAdvancedMatchControls()
                .getDisconnectHandling());
        // Needs the countdowns, messaging, limbo and kill services made just above, plus the
        // command manager and early parts. That is why it is built in the middle of this stage.
        var lifecycle = newLifecycle(
                control,
                services,
                reads,
                texts,
                edge,
                stateCommands,
                store,
                countdowns,
                messaging,
                facades.match(),
                facades.players(),
                flagStore,
                cooldownStore,
                movementStore,
                maxHealth,
                effects,
                limbo,
                kills,
                nametags);
        // Independent of the lifecycle. It reuses the emitter from the early stage rather than
        // creating a second one.
        var pseudoborderParticles = newEngineParticles(edge, engine, store, reads, particleEmitter);
        // Takes the same death-message and kill services the listeners receive, so deaths credited
        // on disconnect and in normal play go through one pair of services.
        var deathCredit = newDeathCredit(services, queries, edge, stateCommands, deaths, kills);
        // Built near the end because it needs the disconnect-credit service and the prestart
        // service from the lifecycle record.
        var listeners = newListeners(
                queries,
                admin,
                control,
                stateCommands,
                deaths,
                flagStore,
                messaging,
                maxHealth,
                effects,
                facades.match(),
                kills,
                deathCredit,
                services,
                reads,
                texts,
                edge,
                nametags,
                lifecycle.prestart());
        // Needs only the queries, the configuration service, the command manager and the edge.
        var inputTriggers = newInputTriggers(queries, reads, stateCommands, edge);
        return new LateParts(
                countdowns,
                messaging,
                limbo,
                deaths,
                kills,
                lifecycle,
                pseudoborderParticles,
                deathCredit,
                listeners,
                inputTriggers);
    }

    // Nametag visibility service wired to the pending-respawn check; re-applied to everyone
    // when the nametag enable/fake-spectator settings change.
    private static NametagVisibilityService newNametags(
            GameServices services,
            GameReads reads,
            GameEdge edge,
            JManhuntConfig root,
            PlayerSettings players,
            MatchStore store) {
        // The nametag settings section is passed as an object. The name-colour flag is passed as a
        // supplier, so it is re-read on each call and needs no change listener here.
        var nametags = new NametagVisibilityService(
                store,
                services.playerStates(),
                edge.fakes(),
                playerId -> {
                    // The respawn service is fetched from its supplier on every check, not
                    // captured now. If the supplier yields null, the player is treated as having
                    // no pending respawn.
                    var respawn = edge.respawn().get();
                    return respawn != null && respawn.hasPendingRespawn(playerId);
                },
                root.getSettings().getMatch().getGameplay().getNametags(),
                () -> players.getIdentity().getNameColors().isEnabled(),
                edge.log());
        // The old and new values are ignored. A change to either key re-applies visibility to
        // every player, whatever the new value is.
        reads.configService().onChange("settings.match.gameplay.nametags.enabled", (o, n) -> nametags.applyAll());
        reads.configService()
                .onChange("settings.match.gameplay.nametags.hide-fake-spectators", (o, n) -> nametags.applyAll());
        return nametags;
    }

    private static InputTriggerService newInputTriggers(
            MatchQuery queries, GameReads reads, GameStateCommandManager stateCommands, GameEdge edge) {
        // Warnings are routed to the edge logger's warning method. The edition is passed through
        // to the service.
        return new InputTriggerService(
                queries, reads.configService(), stateCommands, edge.edition(), edge.log()::warning);
    }

    private static MatchMessaging newMessaging(
            GameTexts texts, JManhuntConfig root, MatchStore store, GameReads reads) {
        // Bundles the message, manhunt and sound texts into one record. The server settings, store
        // and lobby registry go in alongside.
        return new MatchMessaging(
                new MatchMessaging.MessagingTexts(texts.messages(), texts.manhunt(), texts.sounds()),
                root.getSettings().getServer(),
                store,
                reads.lobbies());
    }

    /**
     * All three facades wrap the same overrides source and edition. The win-conditions facade is
     * cut from the match section's win-conditions subsection, not from the root.
     */
    private static SettingsFacades settingsFacades(JManhuntConfig root, GameEdge edge) {
        var match = root.getSettings().getMatch();
        var players = root.getSettings().getPlayers();
        return new SettingsFacades(
                new MatchSettingsFacade(edge.overrides(), match, edge.edition()),
                new PlayersSettingsFacade(edge.overrides(), players, edge.edition()),
                new WinConditionsSettingsFacade(
                        edge.overrides(), match.getWinConditions(), edge.edition()));
    }

    // The lifecycle services, assembled in the order they need each other; prestart reaches
    // the later-built start service through `startRef`.
    private static Lifecycle newLifecycle(
            MatchControl control,
            GameServices services,
            GameReads reads,
            GameTexts texts,
            GameEdge edge,
            GameStateCommandManager stateCommands,
            MatchStore store,
            CountdownService countdowns,
            MatchMessaging messaging,
            MatchSettingsFacade matchSettings,
            PlayersSettingsFacade playersSettings,
            FlagStore flagStore,
            TagCooldownStore cooldownStore,
            TagMovementStore movementStore,
            MaxHealthService maxHealth,
            EffectLedgerService effects,
            LimboFeedbackService limbo,
            KillAttributionService kills,
            NametagVisibilityService nametags) {
        // These three reads call the configuration supplier again instead of using the root passed
        // to lateParts. All three come from whatever the supplier returns at this moment.
        var match = edge.configRoot().get().getSettings().getMatch();
        var players = edge.configRoot().get().getSettings().getPlayers();
        var engine = edge.configRoot().get().getWorldEngine();
        // Built first because both match finish and match start receive this instance. It is also
        // handed the match control and the win-condition engine.
        var timeLimits = new TimeLimitService(
                new com.syvolor.jmanhunt.match.lifecycle.TimeLimitService.TimeEdge(edge.log(), edge.tasks()),
                reads.winConditionEngine(),
                store,
                new com.syvolor.jmanhunt.match.lifecycle.TimeLimitService.TimeTexts(messaging, texts.gameTexts(), texts.messages()),
                control);
        // Prestart and match start each need the other, so prestart gets a supplier over this
        // reference. The supplier returns null until the match start service is stored at the end
        // of this method. Prestart must not ask for it while it is being constructed.
        var startRef =
                new java.util.concurrent.atomic.AtomicReference<MatchStartService>();
        // The headstart settings and their restrictions both come from the same match section.
        // Limbo feedback and countdowns are passed in from the late stage.
        var prestart = newPrestartService(
                match.getHeadstarts(),
                match.getHeadstarts().getRestrictions(),
                matchSettings,
                playersSettings,
                edge,
                services,
                stateCommands,
                store,
                control,
                countdowns,
                limbo,
                startRef::get,
                texts,
                messaging);
        // Built before finish and start, which both take the autostart service.
        var autostart = newAutostartService(matchSettings, edge, countdowns, services, reads, store, control, texts, messaging);
        // Only match start uses this. It receives the two text methods as method references, not
        // the service itself.
        var winConditions = new WinConditionTextService(
                texts.messages(),
                texts.wincon(),
                players.getRespawn(),
                reads.winConditionEngine());
        // Gets every stateful piece built so far: the three tag stores, health and effect ledgers,
        // kills, nametags, time limits, prestart and autostart. It works on the same instances the
        // commands and listeners use.
        var matchFinish = newMatchFinish(
                engine,
                playersSettings,
                matchSettings,
                edge,
                services,
                reads,
                stateCommands,
                store,
                timeLimits,
                prestart,
                autostart,
                flagStore,
                cooldownStore,
                movementStore,
                maxHealth,
                effects,
                kills,
                texts,
                messaging,
                nametags);
        // Built last so it can take prestart and autostart, which already exist. Prestart reaches
        // it only through the reference set next.
        var matchStart = newMatchStart(
                engine,
                matchSettings,
                playersSettings,
                reads,
                edge,
                services,
                stateCommands,
                store,
                timeLimits,
                prestart,
                autostart,
                winConditions,
                texts,
                messaging,
                nametags);
        // Completes the cycle. From here on, the supplier handed to prestart returns this start
        // service instead of null.
        startRef.set(matchStart);
        return new Lifecycle(timeLimits, prestart, autostart, winConditions, matchFinish, matchStart);
    }

    /** The assembled lifecycle services. */
    public record Lifecycle(
            TimeLimitService timeLimits,
            PrestartService prestart,
            AutostartService autostart,
            WinConditionTextService winConditions,
            MatchFinishService matchFinish,
            MatchStartService matchStart) {}

    // The configured listener set, injected with the whole leaf slice it wires together.
    private static MatchListenerFactory newListeners(
            MatchQuery queries,
            MatchAdmin admin,
            MatchControl control,
            GameStateCommandManager stateCommands,
            DeathMessageService deaths,
            FlagStore flagStore,
            MatchMessaging messaging,
            MaxHealthService maxHealth,
            EffectLedgerService effects,
            MatchSettingsFacade matchSettings,
            KillAttributionService kills,
            DisconnectDeathService deathCredit,
            GameServices services,
            GameReads reads,
            GameTexts texts,
            GameEdge edge,
            NametagVisibilityService nametags,
            PrestartService prestart) {
        // The nine services the listeners share are packed into one MatchLeaves record. Nametags
        // and prestart are passed alongside it.
        return new MatchListenerFactory(
                queries,
                admin,
                control,
                new GameWiring.MatchLeaves(stateCommands, deaths, flagStore, messaging, maxHealth, effects, matchSettings, kills, deathCredit),
                services,
                reads,
                texts,
                edge,
                nametags,
                prestart);
    }

    // The particle backend gates visibility range by the lobby of the given match
    // (`particles.max-visible-distance`); a negative match id uses the global value.
    private static ParticleEmitter particleEmitter(MatchQuery queries, GameEdge edge) {
        // Worlds are resolved from the current Bukkit world list on each lookup. Online players
        // are copied into an immutable list on each request, so later joins or quits do not change
        // a snapshot already taken. For match 3, the distance key is looked up for the lobby that
        // queries reports for match 3. For -1, null is passed as the lobby. The config constant is
        // passed as the default.
        return new ParticleEmitter(new ParticleEmitter.Backend(
                ref -> TeleportService.resolveWorld(ref, Bukkit.getWorlds()),
                () -> java.util.List.copyOf(Bukkit.getOnlinePlayers()),
                matchId -> edge.overrides()
                        .getInt(
                                matchId < 0 ? null : queries.lobbyOf(matchId),
                                "advanced.particles.max-visible-distance",
                                ParticlesConfig.DEFAULT_MAX_VISIBLE_DISTANCE),
                edge.log()::warning));
    }

    // The command manager is built before the lifecycle services; its match stat values are
    // created per match id on demand.
    private static GameStateCommandManager newStateCommands(
            MatchQuery queries,
            MatchAdmin admin,
            MatchControl control,
            GameServices services,
            GameReads reads,
            GameTexts texts,
            GameEdge edge,
            com.syvolor.jmanhunt.config.MiscConfig.Interop interop,
            PlayersSettingsFacade playersSettings,
            FlagStore flagStore,
            MaxHealthService maxHealth,
            EffectLedgerService effects,
            TagCooldownStore cooldownStore,
            TagMovementStore movementStore,
            MatchStore store,
            com.syvolor.jmanhunt.particles.ParticleSystems particleSystems) {
        // Reads and edge dependencies are grouped into two records. The stat-value factory builds
        // a new MatchStatValues on each call, so for match 4 it gets the shared stats, store, id
        // 4, the max-health lookup and the role lookup. Nothing is cached here.
        return new GameStateCommandManager(
                new GameStateCommandManager.CommandReads(
                        services.playerStates(), reads.configService(), interop, playersSettings),
                new GameStateCommandManager.CommandEdge(
                        edge.engineStates(),
                        edge.fakes(),
                        edge.log(),
                        edge.overrides(),
                        edge.placeholders(),
                        edge.tasks(),
                        particleSystems,
                        services.compass()::isCompass,
                        edge.edition(),
                        reads.worldEngine()::matchEndWorld),
                texts.messages(),
                texts.sounds(),
                queries,
                admin,
                control,
                flagStore,
                maxHealth,
                effects,
                cooldownStore,
                movementStore,
                matchId -> new MatchStatValues(
                        services.stats(), store, matchId, MatchAssembly::maxHealthAttribute, services.playerStates()::role));
    }

    // The limbo feedback service. Routes through the shared messaging facade.
    private static LimboFeedbackService newLimbo(
            GameServices services,
            GameTexts texts,
            GameEdge edge,
            MatchStore store,
            MatchSettingsFacade matchSettings,
            TagCooldownStore cooldownStore,
            MatchMessaging messaging) {
        // Reads and texts are split into two records. The cooldown store passed in is the same one
        // the commands and lifecycle use.
        return new LimboFeedbackService(
                new LimboFeedbackService.LimboReads(
                        store, services.playerStates(), matchSettings, cooldownStore, edge.tasks()),
                new LimboFeedbackService.LimboTexts(
                        texts.messages(), texts.manhunt(), messaging, texts.sounds(), edge.log()));
    }

    // The death-message service. Routes through the shared messaging facade; reads the
    // `broadcast-kills` setting through a supplier.
    private static DeathMessageService newDeaths(
            GameServices services, GameTexts texts, GameEdge edge, MatchMessaging messaging,
            PlayerSettings players) {
        // The broadcast-kills setting is read through the supplier on each use, so a changed value
        // is seen without rebuilding the service.
        return new DeathMessageService(
                new DeathMessageService.DeathTexts(messaging, texts.messages(), texts.gameTexts()),
                services.playerStates(),
                () -> players.getCombat().getFriendlyFire().isBroadcastKills(),
                java.util.concurrent.ThreadLocalRandom.current(),
                edge.log());
    }

    private static MaxHealthService newMaxHealth(MatchQuery queries, MatchAdmin admin, GameEdge edge) {
        // Warnings go to the edge logger. Attribute lookup goes through the shared
        // maxHealthAttribute reference.
        return new MaxHealthService(queries, admin, edge.log()::warning, MatchAssembly::maxHealthAttribute);
    }

    private static EffectLedgerService newEffectLedger(GameEdge edge) {
        // Given the system clock in milliseconds, the effect-type resolver and Bukkit's player
        // lookup, so timestamps and players are resolved when the ledger needs them.
        return new EffectLedgerService(
                edge.log()::warning,
                System::currentTimeMillis,
                NamedPlayerSinks::effectType,
                Bukkit::getPlayer);
    }

    // The engine-driven particle services: the pseudoborder particles, plus the headstart
    // sphere particles, whose instance is not kept here.
    private static PseudoborderParticleService newEngineParticles(
            GameEdge edge,
            WorldEngineConfig engine,
            MatchStore store,
            GameReads reads,
            ParticleEmitter particleEmitter) {
        // The pseudoborder service is the only one of the two whose instance is returned.
        var pseudoborderParticles = newPseudoborder(edge, engine, store, reads, particleEmitter);
        newSphereParticles(edge, store, particleEmitter);
        return pseudoborderParticles;
    }

    /**
     * Receives the world-engine configuration and the world engine read, plus the shared emitter
     * and store.
     */
    private static PseudoborderParticleService newPseudoborder(
            GameEdge edge, WorldEngineConfig engine, MatchStore store, GameReads reads, ParticleEmitter particleEmitter) {
        return new PseudoborderParticleService(
                edge.tasks(),
                edge.fakes(),
                engine,
                store,
                reads.worldEngine(),
                particleEmitter,
                edge.log(),
                edge.edition());
    }

    private static void newSphereParticles(GameEdge edge, MatchStore store, ParticleEmitter particleEmitter) {
        // The restrictions come from a fresh read of the configuration supplier. The respawn
        // supplier itself is passed, not its current value. The method returns nothing.
        new com.syvolor.jmanhunt.world.border.HeadstartSphereParticleService(
                edge.tasks(),
                edge.configRoot().get().getSettings().getMatch().getHeadstarts().getRestrictions(),
                store,
                edge.respawn(),
                particleEmitter,
                edge.log(),
                edge.edition());
    }

    private static KillAttributionService newKills(
            GameServices services, MatchQuery queries, GameEdge edge,
            com.syvolor.jmanhunt.config.MatchConfig.DisconnectHandling disconnectHandling) {
        // The disconnect-handling settings are fixed at construction. Time comes from the system
        // clock and players are resolved by id through Bukkit at the moment of use.
        return new KillAttributionService(
                services.playerStates(),
                queries,
                edge.spawnCamp(),
                System::currentTimeMillis,
                id -> Bukkit.getPlayer(id),
                disconnectHandling);
    }

    private static DisconnectDeathService newDeathCredit(
            GameServices services,
            MatchQuery queries,
            GameEdge edge,
            GameStateCommandManager stateCommands,
            DeathMessageService deaths,
            KillAttributionService kills) {
        // Death-match dependencies are grouped into one record with the same command manager,
        // death and kill services, stats and scores that other services hold.
        return new DisconnectDeathService(
                services.playerStates(),
                new DisconnectDeathService.DeathMatch(
                        queries,
                        stateCommands,
                        deaths,
                        services.stats(),
                        kills,
                        edge.spawnCamp(),
                        id -> Bukkit.getPlayer(id),
                        edge.log(),
                        services.scores()));
    }

    private static PrestartService newPrestartService(
            com.syvolor.jmanhunt.config.MatchSettings.Headstarts headstarts,
            com.syvolor.jmanhunt.config.MatchSettings.HeadstartRestrictions restrictions,
            MatchSettingsFacade matchSettings,
            PlayersSettingsFacade playersSettings,
            GameEdge edge,
            GameServices services,
            GameStateCommandManager stateCommands,
            MatchStore store,
            MatchControl control,
            CountdownService countdowns,
            LimboFeedbackService limbo,
            java.util.function.Supplier<MatchStartService> starts,
            GameTexts texts,
            MatchMessaging messaging) {
        // Configuration goes in one record and services in another. The start service arrives only
        // as the supplier built over the reference in newLifecycle.
        return new PrestartService(new PrestartService.PrestartConfig(
                headstarts, matchSettings, playersSettings, edge.overrides(), restrictions),
                new PrestartService.PrestartServices(
                        services.playerStates(),
                        services.stats(),
                        stateCommands,
                        store,
                        control,
                        edge.fakes(),
                        edge.tasks(),
                        countdowns,
                        limbo,
                        starts,
                        edge.log()),
                texts.messages(),
                messaging,
                texts.manhunt());
    }

    private static AutostartService newAutostartService(
            MatchSettingsFacade matchSettings,
            GameEdge edge,
            CountdownService countdowns,
            GameServices services,
            GameReads reads,
            MatchStore store,
            MatchControl control,
            GameTexts texts,
            MatchMessaging messaging) {
        // The first supplier answers whether any lobby has autostart enabled at the moment it is
        // asked. The second builds a new PaidAutostartService each time it is invoked. How often
        // that happens is decided by AutostartService.
        return new AutostartService(
                () -> anyAutostartEnabled(matchSettings, reads),
                () -> new PaidAutostartService(
                        new PaidAutostartService.AutoConfig(
                                matchSettings, edge.tasks(), countdowns),
                        new PaidAutostartService.AutoMatch(
                                services.playerStates(),
                                reads.lobbies(),
                                reads.worldEngine(),
                                store,
                                control),
                        texts.messages(),
                        messaging,
                        texts.manhunt()));
    }

    private static boolean anyAutostartEnabled(MatchSettingsFacade matchSettings, GameReads reads) {
        // Walks the lobby ids that the registry reports right now. With no lobbies the loop does
        // not run, and the result is false.
        for (int lobbyId : reads.lobbies().lobbyIds()) {
            // Stops at the first enabled lobby. With lobbies 1 and 2 where only 2 has autostart
            // on, lobby 1 yields false, lobby 2 yields true, and the method returns true.
            if (matchSettings.autostartEnabled(lobbyId)) return true;
        }
        // Reached only when no listed lobby has autostart enabled.
        return false;
    }

    private static MatchFinishService newMatchFinish(
            WorldEngineConfig engine,
            PlayersSettingsFacade playersSettings,
            MatchSettingsFacade matchSettings,
            GameEdge edge,
            GameServices services,
            GameReads reads,
            GameStateCommandManager stateCommands,
            MatchStore store,
            TimeLimitService timeLimits,
            PrestartService prestart,
            AutostartService autostart,
            FlagStore flagStore,
            TagCooldownStore cooldownStore,
            TagMovementStore movementStore,
            MaxHealthService maxHealth,
            EffectLedgerService effects,
            KillAttributionService kills,
            GameTexts texts,
            MatchMessaging messaging,
            NametagVisibilityService nametags) {
        // Dependencies are split into reads, match, edge and texts records. The edge record takes
        // the configuration supplier itself, not a snapshot, along with the respawn supplier.
        return new MatchFinishService(
                new MatchFinishService.FinishReads(
                        playersSettings, matchSettings, engine, edge.overrides(), edge.log()),
                new MatchFinishService.FinishMatch(
                        services.playerStates(),
                        services.compass(),
                        services.stats(),
                        stateCommands,
                        reads.worldEngine(),
                        store,
                        timeLimits,
                        prestart,
                        autostart,
                        flagStore,
                        cooldownStore,
                        movementStore,
                        services.scores()),
                new MatchFinishService.FinishEdge(
                        edge.fakes(),
                        edge.roleTeams(),
                        edge.spawnCamp(),
                        edge.tasks(),
                        reads.lobbies(),
                        edge.configRoot(),
                        maxHealth,
                        effects,
                        kills,
                        nametags,
                        edge.respawn()),
                new MatchFinishService.FinishTexts(
                        texts.messages(), texts.gameTexts(), messaging, texts.sounds()));
    }

    private static MatchStartService newMatchStart(
            WorldEngineConfig engine,
            MatchSettingsFacade matchSettings,
            PlayersSettingsFacade playersSettings,
            GameReads reads,
            GameEdge edge,
            GameServices services,
            GameStateCommandManager stateCommands,
            MatchStore store,
            TimeLimitService timeLimits,
            PrestartService prestart,
            AutostartService autostart,
            WinConditionTextService winConditions,
            GameTexts texts,
            MatchMessaging messaging,
            NametagVisibilityService nametags) {
        // Dependencies are grouped the same way as match finish, but through MatchStartWiring's
        // records. Win-condition text enters only as two method references for the speedrunner and
        // hunter lists.
        return new MatchStartService(
                new MatchStartWiring.StartReads(
                        matchSettings, playersSettings, reads.configService(), engine, edge.log()),
                new MatchStartWiring.StartMatch(
                        services.playerStates(),
                        services.compass(),
                        services.stats(),
                        stateCommands,
                        reads.worldEngine(),
                        reads.lobbies(),
                        store,
                        timeLimits,
                        prestart,
                        autostart,
                        services.scores()),
                new MatchStartWiring.StartEdge(
                        edge.fakes(),
                        edge.roleTeams(),
                        edge.respawn(),
                        texts.sounds(),
                        edge.tasks(),
                        winConditions::speedrunnerWinConditions,
                        winConditions::hunterWinConditions,
                        nametags),
                new MatchStartWiring.StartTexts(
                        texts.messages(), texts.gameTexts(), texts.manhunt(), messaging));
    }
}
