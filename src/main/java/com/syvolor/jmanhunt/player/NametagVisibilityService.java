package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.config.MatchSettings;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Controls which nametags a match's players see, using scoreboard teams. Each live match
 * keeps a blind board, on which every nametag is hidden, and one board per viewer side whose
 * team visibility follows the configured mode. Teams are colored by role when team colors are
 * enabled, otherwise white.
 *
 * <p>Every pass rebuilds the team memberships from the match's current online players and
 * moves each listed viewer to the board that fits them: the blind board, their side's board,
 * or the main scoreboard. Viewers no longer listed who still hold one of the match's boards
 * are put back on the main scoreboard.
 */
public final class NametagVisibilityService {
    /**
     * The fixed team names used on every board. The role buckets carry the role color;
     * {@code jmn_hidden} collects fake spectators when they are hidden.
     */
    public static final String HUNTER_ENTRIES = "jmn_hunter";
    public static final String RUNNER_ENTRIES = "jmn_runner";
    public static final String SPECTATOR_ENTRIES = "jmn_spectator";
    public static final String AFK_ENTRIES = "jmn_afk";
    public static final String NONE_ENTRIES = "jmn_none";
    public static final String HIDDEN_ENTRIES = "jmn_hidden";

    /**
     * How a viewer sees other players' nametags: SEE_ALL stays on the main scoreboard,
     * RESTRICTED gets their side's board, BLIND gets the blind board.
     */
    public enum ViewerClass { SEE_ALL, BLIND, RESTRICTED }

    /** The side a viewer's board is built for. */
    public enum Side { HUNTER, SPEEDRUNNER, OTHER }

    /**
     * Which nametags are hidden: ENEMY hides the other side's nametags, TEAMMATES hides the
     * viewer's own side's, and ALL hides every nametag.
     */
    public enum Mode { ENEMY, TEAMMATES, ALL }

    // The fixed team vocabulary, iterated by every plan and fill pass.
    private static final List<String> ENTRY_TEAMS = List.of(
            HUNTER_ENTRIES, RUNNER_ENTRIES, SPECTATOR_ENTRIES, AFK_ENTRIES, NONE_ENTRIES, HIDDEN_ENTRIES);

    private final MatchStore store;
    private final PlayerStateStore playerStates;
    private final FakeSpectatorService fakes;
    private final Predicate<UUID> pendingRespawn;
    private final MatchSettings.Nametags nametags;
    private final Supplier<Boolean> teamColors;
    private final JManhuntLogger log;

    /** The boards one match may hold: the blind board and the per-side boards. */
    private static final class MatchBoards {
        private Scoreboard blind;
        private final Map<Side, Scoreboard> sideViews = new EnumMap<>(Side.class);

        private boolean contains(Scoreboard board) {
            if (board == null) {
                return false;
            }
            if (board == blind) {
                return true;
            }
            return sideViews.containsValue(board);
        }
    }

    private final Map<Long, MatchBoards> boards = new HashMap<>();
    private final Set<String> warnedKeys = new HashSet<>();
    private String lastWarnedMode;

    public NametagVisibilityService(MatchStore store,
                                    PlayerStateStore playerStates,
                                    FakeSpectatorService fakes,
                                    Predicate<UUID> pendingRespawn,
                                    MatchSettings.Nametags nametags,
                                    Supplier<Boolean> teamColors,
                                    JManhuntLogger log) {
        this.store = store;
        this.playerStates = playerStates;
        this.fakes = fakes;
        this.pendingRespawn = pendingRespawn;
        this.nametags = nametags;
        this.teamColors = teamColors;
        this.log = log;
        // A role change repaints every live match.
        playerStates.addRoleListener((playerId, from, to) -> applyAll());
        // So does toggling fake-spectator mode.
        fakes.addModeListener((player, enabled) -> applyAll());
    }

    /**
     * Pure viewer classification. Spectators see everything; fake spectators, players held at
     * the headstart and players awaiting a respawn are blind; vanilla spectators see everything;
     * everyone else is restricted.
     */
    public static ViewerClass classify(boolean fakeSpectator, boolean headstartHeld, boolean respawning,
                                        Role role, boolean vanillaSpectator) {
        // Role SPECTATOR is checked before the blind conditions, so a spectator held or respawning
        // still sees everything.
        if (role == Role.SPECTATOR) {
            return ViewerClass.SEE_ALL;
        }
        if (fakeSpectator || headstartHeld || respawning) {
            return ViewerClass.BLIND;
        }
        if (vanillaSpectator) {
            return ViewerClass.SEE_ALL;
        }
        return ViewerClass.RESTRICTED;
    }

    /** The side a role is on for nametag-viewing. Pure; a null role is "other". */
    public static Side sideFor(Role role) {
        if (role == Role.HUNTER) {
            return Side.HUNTER;
        }
        if (role == Role.SPEEDRUNNER) {
            return Side.SPEEDRUNNER;
        }
        return Side.OTHER;
    }

    /**
     * Parses the mode; null or unknown values fall back to ENEMY, and the caller warns on an
     * unknown value. Pure.
     */
    public static Mode parseMode(String raw) {
        if (raw == null) {
            return Mode.ENEMY;
        }
        try {
            return Mode.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Mode.ENEMY;
        }
    }

    /**
     * The per-team visibility plan for a mode and the viewer's side. ENEMY hides the teams of
     * the other side, TEAMMATES the teams of the viewer's own side, ALL every team;
     * {@code jmn_hidden} is always hidden. Pure.
     */
    public static Map<String, Team.OptionStatus> planFor(Mode mode, Side viewerSide) {
        Map<String, Team.OptionStatus> plan = new HashMap<>();
        for (String team : ENTRY_TEAMS) {
            // Every team starts hidden, so ALL needs no further entries and jmn_hidden stays NEVER
            // under every mode.
            plan.put(team, Team.OptionStatus.NEVER);
        }
        if (mode == Mode.ALL) {
            return plan;
        }
        boolean enemies = mode == Mode.ENEMY;
        plan.put(HUNTER_ENTRIES, visible(Side.HUNTER, viewerSide, enemies));
        plan.put(RUNNER_ENTRIES, visible(Side.SPEEDRUNNER, viewerSide, enemies));
        // The spectator/afk/none entries all count as the "other" side.
        Team.OptionStatus other = visible(Side.OTHER, viewerSide, enemies);
        plan.put(SPECTATOR_ENTRIES, other);
        plan.put(AFK_ENTRIES, other);
        plan.put(NONE_ENTRIES, other);
        return plan;
    }

    private static Team.OptionStatus visible(Side entrySide, Side viewerSide, boolean enemies) {
        boolean sameSide = entrySide == viewerSide;
        // Example: ENEMY for a hunter viewer shows the hunter team (same side) and hides runners;
        // TEAMMATES flips both.
        boolean show = enemies == sameSide; // enemies hides enemy-side; teammates hides own-side
        return show ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER;
    }

    /**
     * The scoreboard team a player lands on: fake spectators go to {@code jmn_hidden} when
     * fakes are hidden, everyone else by role. Pure.
     */
    public static String entryTeam(Role role, boolean fakeEntry, boolean hideFakes) {
        if (fakeEntry && hideFakes) {
            // jmn_hidden is never visible on the boards this service fills.
            return HIDDEN_ENTRIES;
        }
        if (role == Role.HUNTER) {
            return HUNTER_ENTRIES;
        }
        if (role == Role.SPEEDRUNNER) {
            return RUNNER_ENTRIES;
        }
        if (role == Role.SPECTATOR) {
            return SPECTATOR_ENTRIES;
        }
        if (role == Role.AFK) {
            return AFK_ENTRIES;
        }
        return NONE_ENTRIES;
    }

    /** Repaints every live match from {@link MatchStore#liveInstances}. */
    public void applyAll() {
        for (GameInstance instance : store.liveInstances()) {
            apply(instance);
        }
    }

    /**
     * Applies the nametag rules to one match: rebuilds its boards from the match's online
     * assigned players, moves every player shown in the match status to their board, and puts
     * the others back on the main scoreboard if they hold one of this match's boards.
     */
    public void apply(GameInstance instance) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard main = manager == null ? null : manager.getMainScoreboard();
        if (manager == null || main == null) {
            // No scoreboard available yet.
            return;
        }
        Mode mode = currentMode();
        // The match's boards are created on the first apply and live until restoreAll removes
        // them.
        MatchBoards matchBoards = boards.computeIfAbsent(instance.matchId(), id -> new MatchBoards());
        List<Player> online = store.onlineAssignedPlayers(instance);
        // Players shown in the match status; only they are placed on the match's boards.
        Set<UUID> listed = new HashSet<>();
        for (Player p : online) {
            // A player must be both online and assigned and shown in the match status to be placed
            // on a match board.
            if (MatchStore.showsInMatchStatus(instance, p.getUniqueId(), playerStates.role(p))) {
                listed.add(p.getUniqueId());
            }
        }
        rebuildBoards(manager, matchBoards, mode, instance, online, listed);
        for (Player viewer : online) {
            if (!listed.contains(viewer.getUniqueId())) {
                // Unlisted players are only moved off a board this match owns, so a board set by
                // something else is left alone.
                restoreIfOurs(viewer, matchBoards, main, instance.matchId());
                continue;
            }
            assign(viewer, instance, mode, matchBoards, main);
        }
    }

    /** Puts this match's viewers back on the main scoreboard and drops its boards. */
    public void restoreAll(GameInstance instance) {
        MatchBoards matchBoards = boards.remove(instance.matchId());
        // Clears the once-per-player warnings keyed "matchId:name", so a new match with the same
        // id warns again.
        warnedKeys.removeIf(key -> key.startsWith(instance.matchId() + ":"));
        if (matchBoards == null) {
            return;
        }
        // The boards are dropped even when no main scoreboard exists, so viewers then stay on
        // boards no longer tracked.
        Scoreboard main = mainBoard();
        if (main == null) {
            return;
        }
        // Only players still holding one of this match's boards are moved.
        for (Player viewer : store.onlineAssignedPlayers(instance)) {
            restoreIfOurs(viewer, matchBoards, main, instance.matchId());
        }
    }

    private void assign(Player viewer, GameInstance instance, Mode mode,
                        MatchBoards matchBoards, Scoreboard main) {
        var viewerId = viewer.getUniqueId();
        Role role = playerStates.role(viewer);
        ViewerClass viewerClass = classify(
                fakes.isFakeSpectator(viewer),
                instance.isHeadstartHeld(viewerId),
                pendingRespawn.test(viewerId),
                role,
                viewer.getGameMode() == GameMode.SPECTATOR);
        if (viewerClass == ViewerClass.BLIND) {
            show(viewer, matchBoards.blind, instance.matchId());
            return;
        }
        // With nametags disabled, restricted viewers watch on the main scoreboard; blind viewers
        // are still handled above.
        if (!nametags.isEnabled() || viewerClass == ViewerClass.SEE_ALL) {
            show(viewer, main, instance.matchId());
            return;
        }
        // Under ALL mode every nametag is hidden, which is what the blind board shows.
        show(viewer, mode == Mode.ALL ? matchBoards.blind : matchBoards.sideViews.get(sideFor(role)),
                instance.matchId());
    }

    /**
     * Creates the blind board and the side boards the current viewers need, then refills the
     * blind board and, while nametags are enabled, every side board.
     */
    private void rebuildBoards(ScoreboardManager manager, MatchBoards matchBoards, Mode mode,
                               GameInstance instance, List<Player> online, Set<UUID> listed) {
        boolean needBlind = false;
        Set<Side> needSides = new HashSet<>();
        for (Player viewer : online) {
            if (!listed.contains(viewer.getUniqueId())) {
                continue;
            }
            Role role = playerStates.role(viewer);
            ViewerClass viewerClass = classify(
                    fakes.isFakeSpectator(viewer),
                    instance.isHeadstartHeld(viewer.getUniqueId()),
                    pendingRespawn.test(viewer.getUniqueId()),
                    role,
                    viewer.getGameMode() == GameMode.SPECTATOR);
            if (viewerClass == ViewerClass.SEE_ALL) {
                continue; // watches on the main scoreboard
            }
            boolean enabled = nametags.isEnabled();
            // Under ALL a restricted viewer is sent to the blind board, so only it is needed, not
            // a side board.
            if (viewerClass == ViewerClass.BLIND || (enabled && mode == Mode.ALL)) {
                needBlind = true;
            } else if (enabled) {
                needSides.add(sideFor(role));
            }
        }
        // Boards are created lazily and kept for the match, so a side board made earlier is still
        // refilled after its viewers leave.
        if (needBlind && matchBoards.blind == null) {
            matchBoards.blind = manager.getNewScoreboard();
        }
        needSides.forEach(side -> matchBoards.sideViews.computeIfAbsent(side, s -> manager.getNewScoreboard()));
        if (matchBoards.blind != null) {
            // The blind board is always filled with the ALL plan, whatever the configured mode.
            fillBoard(matchBoards.blind, planFor(Mode.ALL, Side.OTHER), online, listed);
        }
        // With nametags off nobody is sent to a side board, so existing ones are left as they
        // were.
        if (nametags.isEnabled()) {
            for (Map.Entry<Side, Scoreboard> entry : matchBoards.sideViews.entrySet()) {
                fillBoard(entry.getValue(), planFor(mode, entry.getKey()), online, listed);
            }
        }
    }

    private void fillBoard(Scoreboard board, Map<String, Team.OptionStatus> plan,
                           List<Player> online, Set<UUID> listed) {
        Map<String, List<String>> byTeam = new HashMap<>();
        for (String team : ENTRY_TEAMS) {
            byTeam.put(team, new ArrayList<>());
        }
        for (Player p : online) {
            if (!listed.contains(p.getUniqueId())) {
                continue;
            }
            // Only listed players get entries; everyone else shows no team on these boards.
            byTeam.get(entryTeam(playerStates.role(p), fakes.isFakeSpectator(p), nametags.isHideFakeSpectators()))
                    .add(p.getName());
        }
        boolean colors = teamColors.get();
        for (String teamName : ENTRY_TEAMS) {
            Team team = board.getTeam(teamName);
            // Teams are registered on first use and reused afterwards; options and colors are
            // reset on every pass.
            if (team == null) {
                team = board.registerNewTeam(teamName);
            }
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, plan.get(teamName));
            team.color(colors ? colorForTeam(teamName) : NamedTextColor.WHITE);
            // Memberships are rebuilt from scratch on every pass.
            for (String entry : List.copyOf(team.getEntries())) {
                team.removeEntry(entry);
            }
            if (!byTeam.get(teamName).isEmpty()) {
                team.addEntries(byTeam.get(teamName));
            }
        }
    }

    private NamedTextColor colorForTeam(String teamName) {
        switch (teamName) {
            case HUNTER_ENTRIES:
                return RoleTeamService.colorFor(Role.HUNTER);
            case RUNNER_ENTRIES:
                return RoleTeamService.colorFor(Role.SPEEDRUNNER);
            case SPECTATOR_ENTRIES:
                return RoleTeamService.colorFor(Role.SPECTATOR);
            case AFK_ENTRIES:
                return RoleTeamService.colorFor(Role.AFK);
            default:
                return NamedTextColor.WHITE;
        }
    }

    /**
     * Moves a viewer to a board unless it is null or already shown; a refusal is logged once
     * per match and player.
     */
    private void show(Player viewer, Scoreboard board, long matchId) {
        // Skipping an already-shown board keeps repeated passes from resetting the client's
        // scoreboard.
        if (board == null || viewer.getScoreboard() == board) {
            return;
        }
        try {
            viewer.setScoreboard(board);
        } catch (IllegalArgumentException | IllegalStateException cannotDisplay) {
            // The key is per match and player name, so a repeated refusal logs once until
            // restoreAll.
            warnOnce(matchId + ":" + viewer.getName(),
                    "Nametags could not move " + viewer.getName() + " mid-match: "
                            + cannotDisplay.getMessage());
        }
    }

    private void restoreIfOurs(Player viewer, MatchBoards matchBoards, Scoreboard main, long matchId) {
        if (matchBoards.contains(viewer.getScoreboard())) {
            show(viewer, main, matchId);
        }
    }

    private Mode currentMode() {
        String raw = nametags.getMode();
        Mode mode = parseMode(raw);
        // Only warns when ENEMY came from the fallback, so a literal "enemy" is silent;
        // remembering the raw text keeps a repeated bad value from warning on every pass.
        if (mode == Mode.ENEMY && raw != null && !"ENEMY".equals(raw.trim().toUpperCase(Locale.ROOT))
                && !raw.equals(lastWarnedMode)) {
            lastWarnedMode = raw;
            log.warning("settings.match.gameplay.nametags.mode '" + raw + "' is unknown; using ENEMY.");
        }
        return mode;
    }

    private void warnOnce(String key, String message) {
        if (warnedKeys.add(key)) {
            log.warning(message);
        }
    }

    private Scoreboard mainBoard() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        return manager == null ? null : manager.getMainScoreboard();
    }
}
