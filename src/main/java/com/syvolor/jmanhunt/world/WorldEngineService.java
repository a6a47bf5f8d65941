package com.syvolor.jmanhunt.world;

import com.syvolor.jmanhunt.config.DevConfig;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.config.SettingsListener;
import com.syvolor.jmanhunt.core.BukkitPluginHandle;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.LobbyConfig;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.SpectatorChunkGen;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.world.cell.CellOrigin;
import com.syvolor.jmanhunt.world.cell.WorldCellService;
import com.syvolor.jmanhunt.world.teleport.LobbyWorldService;
import com.syvolor.jmanhunt.world.teleport.MatchTeleportService;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.Structure;
import org.bukkit.util.StructureSearchResult;

/**
 * The world engine: the lobby world, and the match world divided into cells so several matches
 * can share it (see {@link WorldCellService}). It places match players in their cell, keeps the
 * cell buffer and the free End worlds ({@code end.buffer}) topped up once a second, installs the
 * structure boost datapacks that are on, and follows the world-engine settings on reload.
 */
public final class WorldEngineService implements SettingsListener {

    /** Server, files and scheduling. */
    public record EngineEdge(Server server, Path dataFolder, JManhuntLogger log, BukkitPluginHandle tasks,
            Consumer<String> saveResource, Function<String, InputStream> resource, Edition edition) {}

    /** The lobby side the engine serves. */
    public record EngineLobby(LobbyConfig lobbyConfig, LobbyService lobbies, DevConfig devConfig) {}

    /** Settings and shared player state. */
    public record EngineState(com.syvolor.jmanhunt.config.WorldEngineConfig settings, MatchSettings.GameBoosts boosts,
            LobbiesConfig lobbySettings, EngineStateRepository engineState, PlayerStateStore playerStates,
            FakeSpectatorService fakes) {}

    /** Five-field cron expressions, as {@code cleanup.schedule} holds them. */
    private static final CronParser CRON = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));

    /** The bundled structure boost datapacks (jar folder {@code datapacks/}) and their files. */
    private static final String NETHER_BOOST = "jmanhunt-nether-boost";

    private static final String OVERWORLD_BOOST = "jmanhunt-overworld-boost";

    private static final Map<String, List<String>> BOOST_FILES = Map.of(
            NETHER_BOOST, List.of("pack.mcmeta", "data/minecraft/worldgen/structure_set/nether_complexes.json"),
            OVERWORLD_BOOST, List.of("pack.mcmeta", "data/minecraft/worldgen/structure_set/villages.json",
                    "data/minecraft/worldgen/structure_set/desert_pyramids.json",
                    "data/minecraft/worldgen/structure_set/ruined_portals.json",
                    "data/minecraft/worldgen/structure_set/shipwrecks.json"));

    /** A cycle that never comes. */
    private static final ZonedDateTime NEVER = ZonedDateTime.of(LocalDateTime.MAX, ZoneOffset.UTC);

    private final EngineEdge edge;

    private final LobbyWorldService lobbyWorld;

    private final MatchTeleportService teleports;

    private final WorldCellService cells;

    private final PlayerStateStore playerStates;

    private com.syvolor.jmanhunt.config.WorldEngineConfig settings;

    private MatchSettings.GameBoosts boosts;

    private BooleanSupplier matchRunning = () -> false;

    /** End worlds made ahead that no match has taken yet, oldest first. */
    private final Deque<World> freeEnds = new ArrayDeque<>();

    /** The End each unfinished match took. */
    private final Map<Long, World> matchEnds = new HashMap<>();

    private long endsMade;

    /** When the premium cleanup prunes next; null until the first care tick after a (re)load. */
    private ZonedDateTime nextPrune;

    public WorldEngineService(EngineEdge edge, EngineLobby lobby, LobbyWorldService.LobbyWorldTexts texts,
            EngineState state) {
        this.edge = edge;
        this.settings = state.settings();
        this.boosts = state.boosts();
        this.playerStates = state.playerStates();
        this.lobbyWorld = new LobbyWorldService(edge.server(), state.lobbySettings(), texts, edge.log(), lobby);
        this.teleports = new MatchTeleportService(lobbyWorld);
        this.cells = new WorldCellService(new WorldCellService.WorldCellEdge(edge.log()), state.settings(),
                state.engineState(), edge.edition(), this::nearListedStructure);
        applyStructureBoosts();
    }

    /** Sends players to the lobby and places them in matches. */
    public MatchTeleportService teleportService() {
        return teleports;
    }

    /** Sends the player to the lobby spawn; false when no lobby world is available. */
    public boolean sendToLobby(Player player) {
        return teleports.teleportToLobby(player);
    }

    /** Tells the engine whether a match is running (for the cell-buffer timing). */
    public void setMatchRunningSupplier(BooleanSupplier matchRunning) {
        this.matchRunning = matchRunning;
    }

    /** The configured lobby world name. */
    public String lobbyWorldName() {
        return lobbyWorld.worldName();
    }

    /** Whether the lobby world is loaded or on disk. */
    public boolean lobbyWorldExists() {
        return lobbyWorld.exists();
    }

    /** The lobby world, loaded or generated on demand. */
    public Optional<World> ensureLobbyWorld() {
        return lobbyWorld.ensure();
    }

    /** Whether {@code world} is the lobby world. */
    public boolean isLobbyWorld(World world) {
        return lobbyWorld.isLobbyWorld(world);
    }

    /**
     * Whether {@code world} is one matches are played in: the configured match world, its nether
     * and end, or one of the engine's End cells.
     */
    public boolean isMatchWorld(World world) {
        if (world == null) {
            return false;
        }
        String name = world.getName();
        String base = matchWorldName();
        return name.equals(base) || name.equals(base + "_nether") || name.equals(base + "_the_end")
                || name.startsWith(settings.getEnd().getBaseName());
    }

    /** The match world's nether, loaded or generated on demand. */
    public World netherWorld() {
        return loadMatchWorld(new WorldCreator(matchWorldName() + "_nether")
                .environment(World.Environment.NETHER));
    }

    /**
     * The End of one match: the End cannot be split into cells, so each match gets its own End
     * world ({@code <end.base-name>_<n>}), the oldest free one kept ready, else one generated now.
     */
    public World matchEndWorld(long matchId) {
        return matchEnds.computeIfAbsent(matchId, id -> freeEnds.isEmpty() ? newEnd() : freeEnds.pollFirst());
    }

    /** Lets go of the End a finished match took and unloads it; a new match takes another. */
    public void releaseMatchEnd(long matchId) {
        World end = matchEnds.remove(matchId);
        if (end != null) {
            edge.server().unloadWorld(end, false);
        }
    }

    private World newEnd() {
        return loadMatchWorld(new WorldCreator(settings.getEnd().getBaseName() + "_" + endsMade++)
                .environment(World.Environment.THE_END));
    }

    /** Loads or generates a match world, where spectators generate chunks. */
    private World loadMatchWorld(WorldCreator creator) {
        World world = edge.server().createWorld(creator);
        if (world != null) {
            SpectatorChunkGen.pin(world);
        }
        return world;
    }

    /**
     * Whether the cell may be handed out: with the premium {@code spawn-close-to-structure} on, a structure
     * whose key holds one of the listed words must lie within {@code max-distance} blocks of its
     * centre.
     */
    private boolean nearListedStructure(CellOrigin cell) {
        var near = settings.getSpawnpointAlgorithm().getSpawnCloseToStructure();
        if (!settings.getSpawnpointAlgorithm().isEnabled() || !near.isEnabled() || edge.edition().refusesPaidContent()) {
            return true;
        }
        World world = edge.server().createWorld(new WorldCreator(matchWorldName()).environment(World.Environment.NORMAL));
        Location center = new Location(world, cell.x() + 0.5, 0, cell.z() + 0.5);
        int chunks = Math.ceilDiv(near.getMaxDistance(), 16);
        for (Structure kind : RegistryAccess.registryAccess().getRegistry(RegistryKey.STRUCTURE)) {
            String key = kind.getKey().getKey();
            if (near.getStructures().stream().noneMatch(word -> key.contains(word.trim().toLowerCase(Locale.ROOT)))) {
                continue;
            }
            StructureSearchResult found = world.locateNearestStructure(center, kind, chunks, false);
            if (found != null && Math.hypot(found.getLocation().getX() - center.getX(),
                    found.getLocation().getZ() - center.getZ()) <= near.getMaxDistance()) {
                return true;
            }
        }
        return false;
    }

    /** The match world, if loaded. */
    public Optional<World> matchWorld() {
        return Optional.ofNullable(edge.server().getWorld(matchWorldName()));
    }

    /** Reserves a cell for a new match; empty while the engine is off. */
    public Optional<CellOrigin> reserveMatchCell() {
        return settings.isEnabled() ? Optional.of(cells.claim()) : Optional.empty();
    }

    /** Gives back a claimed cell that was never played. */
    public void releaseMatchCell(CellOrigin cell) {
        cells.release(cell);
    }

    /** Retires a cell whose terrain was generated or played. */
    public void discardMatchCell(CellOrigin cell) {
        cells.discard(cell);
    }

    /** Whether match-start Chunky fetching is armed. */
    public boolean chunkyMatchPreloadArmed() {
        return cells.chunkyMatchPreloadArmed();
    }

    /** Starts the match-start Chunky fetch for the cell; false when it did not start. */
    public boolean beginMatchPreload(CellOrigin cell) {
        return cells.beginMatchPreload(cell);
    }

    /** Whether the match-start fetch is still running. */
    public boolean matchPreloadRunning() {
        return cells.matchPreloadRunning();
    }

    /** Cancels the match-start fetch. */
    public void cancelMatchPreload() {
        cells.cancelMatchPreload();
    }

    /** The cell with this index under the current mapping. */
    public CellOrigin cellOrigin(long index) {
        return cells.origin(index);
    }

    /** The cell size in blocks. */
    public int cellSize() {
        return WorldEngineConfig.fromSettings(settings).cellSize();
    }

    /** The surface centre of a cell in the match world, which is loaded or generated on demand. */
    public Optional<Location> cellCenter(long index) {
        World world = loadMatchWorld(new WorldCreator(matchWorldName()).environment(World.Environment.NORMAL));
        if (world == null) {
            return Optional.empty();
        }
        CellOrigin cell = cells.origin(index);
        int y = world.getHighestBlockYAt(cell.x(), cell.z(), org.bukkit.HeightMap.MOTION_BLOCKING) + 1;
        return Optional.of(new Location(world, cell.x() + 0.5, y, cell.z() + 0.5));
    }

    /** A spawn for the player spread around the cell centre by {@code tp-spread-radius}. */
    public Optional<Location> cellSpawnFor(long index, Player player) {
        Optional<Location> center = cellCenter(index);
        if (center.isEmpty()) {
            return Optional.empty();
        }
        WorldEngineConfig cfg = WorldEngineConfig.fromSettings(settings);
        Location c = center.get();
        return Optional.of(MatchTeleportService.spreadSpawnsForConfig(c.getWorld(), c.getBlockX(), c.getBlockZ(),
                cfg.tpSpreadRadius(), List.of(player), cfg).get(0));
    }

    /**
     * Moves players who join a running match into its cell and pins their respawn to the cell
     * centre.
     */
    public void teleportJoinersToCell(GameInstance instance, List<Player> joiners, long index) {
        Optional<Location> center = cellCenter(index);
        if (center.isEmpty()) {
            edge.log().warning("Match " + instance.matchId() + " has no loaded cell world; joiners stay put.");
            return;
        }
        for (Player player : joiners) {
            cellSpawnFor(index, player).ifPresent(player::teleport);
            playerStates.pinRespawn(player, center.get());
        }
    }

    /** Once a second: keeps the cell buffer and the free End worlds topped up while the engine is on. */
    public void careTick() {
        if (settings.isEnabled()) {
            cells.fillBuffer(matchRunning.getAsBoolean());
            while (freeEnds.size() < settings.getEnd().getBuffer()) {
                freeEnds.addLast(newEnd());
            }
            ZonedDateTime now = ZonedDateTime.now();
            if ((nextPrune == null || !now.isBefore(nextPrune))
                    && cells.pruneFlagged(edge.server().getWorldContainer().toPath())) {
                nextPrune = nextPrune(now);
            }
        }
    }

    /**
     * The premium cleanup's next cycle: the first time after {@code now} that the
     * {@code cleanup.schedule} cron (minute, hour, day of month, month, day of week) names. A
     * schedule that is not such a cron is warned about and never comes.
     */
    private ZonedDateTime nextPrune(ZonedDateTime now) {
        String schedule = settings.getCleanup().getSchedule();
        try {
            return ExecutionTime.forCron(CRON.parse(schedule)).nextExecution(now).orElse(NEVER);
        } catch (IllegalArgumentException malformed) {
            edge.log().warning("World Engine Cleanup schedule '" + schedule + "' is not a cron expression ("
                    + malformed.getMessage() + "); flagged cells are pruned on load only.");
            return NEVER;
        }
    }

    /**
     * Re-reads the cell mapping and the structure boosts after a setting changed; the cleanup
     * prunes at the next care tick.
     */
    public void onReload() {
        cells.reload(settings);
        nextPrune = null;
        applyStructureBoosts();
    }

    @Override
    public void onSettingsReload(JManhuntConfig root) {
        this.settings = root.getWorldEngine();
        this.boosts = root.getSettings().getMatch().getGameplay().getGameBoosts();
        onReload();
    }

    /**
     * Puts the datapack of each structure boost that is on into the main world's datapacks folder
     * (the server reads datapacks from there only) and takes out those that are off. The server
     * reads them as it starts, so a change shapes the terrain generated after a restart.
     */
    private void applyStructureBoosts() {
        Path datapacks = edge.server().getWorldContainer().toPath().resolve(edge.server().getWorlds().get(0).getName())
                .resolve("datapacks");
        applyBoost(datapacks.resolve(NETHER_BOOST), NETHER_BOOST, boosts.getNetherStructures().isEnabled());
        applyBoost(datapacks.resolve(OVERWORLD_BOOST), OVERWORLD_BOOST, boosts.getOverworldStructures().isEnabled());
    }

    private void applyBoost(Path pack, String name, boolean on) {
        if (on == Files.isDirectory(pack)) {
            return;
        }
        try {
            if (on) {
                for (String file : BOOST_FILES.get(name)) {
                    Path target = pack.resolve(file);
                    Files.createDirectories(target.getParent());
                    try (InputStream in = edge.resource().apply("datapacks/" + name + "/" + file)) {
                        Files.copy(in, target);
                    }
                }
            } else {
                deleteTree(pack);
            }
            edge.log().info((on ? "Installed" : "Removed") + " the structure boost datapack '" + name
                    + "'; it shapes the terrain generated after a restart.");
        } catch (IOException | UncheckedIOException failed) {
            edge.log().warning("Could not " + (on ? "install" : "remove") + " the structure boost datapack '" + name
                    + "': " + failed.getMessage());
        }
    }

    /**
     * Deletes End-cell world folders ({@code end.base-name} prefix) that no loaded world uses,
     * left behind by a crash or a stop mid-match.
     */
    public void deleteOrphanedEndCells() {
        String base = settings.getEnd().getBaseName();
        File[] folders = edge.server().getWorldContainer().listFiles(
                file -> file.isDirectory() && file.getName().startsWith(base));
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            if (edge.server().getWorld(folder.getName()) != null) {
                continue;
            }
            try {
                deleteTree(folder.toPath());
                edge.log().info("Deleted orphaned End cell '" + folder.getName() + "'.");
            } catch (UncheckedIOException | IOException failed) {
                edge.log().warning("Could not delete orphaned End cell '" + folder.getName() + "': "
                        + failed.getMessage());
            }
        }
    }

    private String matchWorldName() {
        return WorldEngineConfig.fromSettings(settings).worldName();
    }

    private static void deleteTree(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }
}
