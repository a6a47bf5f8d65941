package com.syvolor.jmanhunt.playlists;

import com.syvolor.jmanhunt.api.model.QueueActionbarContext;
import com.syvolor.jmanhunt.config.LobbiesConfig;
import com.syvolor.jmanhunt.config.PlaylistsConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.dialog.PlaylistDialog;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.CountdownService;
import com.syvolor.jmanhunt.match.lifecycle.MatchFinishService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStartService;
import com.syvolor.jmanhunt.match.lifecycle.MatchStore;
import com.syvolor.jmanhunt.message.GameMessages;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MultilobbiesMessages;
import com.syvolor.jmanhunt.message.QuickmatchMessages;
import com.syvolor.jmanhunt.message.RankedMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.party.PartyFacade;
import com.syvolor.jmanhunt.party.paid.Party;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.paid.PlaylistAdminMenus;
import com.syvolor.jmanhunt.playlists.paid.PlaylistDialogs;
import com.syvolor.jmanhunt.playlists.paid.PlaylistMatchService;
import com.syvolor.jmanhunt.playlists.paid.QueueActionbarBoard;
import com.syvolor.jmanhunt.playlists.paid.TournamentBrowserMenus;
import com.syvolor.jmanhunt.stats.EloStore;
import com.syvolor.jmanhunt.stats.TournamentLedgerStore;
import com.syvolor.jmanhunt.world.WorldEngineService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Facade over the paid playlist queue backend.
 *
 * <p>The backend is built lazily on first use, unless the edition refuses paid content, in which case
 * {@link #backendOrNull()} returns {@code null} and every getter returns its default. Every backend
 * call goes through a guard that logs a failure once per key and falls back to the default.
 */
public final class PlaylistQueueFacade {

  /** Collaborators for the lazily built backend. */
  public record FacadeDeps(
      Edition edition,
      PlaylistsConfig playlists,
      OverrideService overrides,
      MatchStore store,
      MatchStartService matchStart,
      PlayerStateStore playerStates,
      LobbyService lobbies,
      RoleTeamService roleTeams,
      MessageService messages,
      SoundService sounds,
      ManhuntMessages manhunt,
      QuickmatchMessages quickmatch,
      MultilobbiesMessages multilobbies,
      CountdownService countdowns,
      LobbiesConfig lobbySettings,
      WorldEngineService worldEngine,
      JManhuntLogger log,
      Logger bukkitLog,
      Runnable playlistsSaver,
      TaskScheduler tasks,
      GuiService gui,
      EloStore eloStore,
      PartyFacade parties,
      RankedMessages ranked,
      MatchFinishService matchFinish,
      Supplier<com.syvolor.jmanhunt.lobby.config.LobbyConfig> lobbyData,
      GameMessages game,
      com.syvolor.jmanhunt.stats.WeightSampleStore weightStore,
      java.util.function.Function<String, String> fingerprints,
      RankedPenaltyReads penalties) {}

  private final FacadeDeps deps;

  /**
   * Built lazily by backendOrNull and never reset, so once set the same instance serves every
   * later call.
   */
  private PlaylistMatchService backend;
  /** Warning keys that were already logged. */
  private final Set<String> warned = new HashSet<>();

  private final TournamentFacade tournaments;
  /**
   * Set only while the backend is built; stays null until then, which is why the admin openers
   * check it.
   */
  private PlaylistAdminMenus admin;
  /** The tournament browser, built with the backend like the admin menus. */
  private TournamentBrowserMenus tournamentBrowser;

  public PlaylistQueueFacade(FacadeDeps deps) {
    this.deps = deps;
    // Passing this before construction finishes is fine only because the tournament facade reaches
    // the backend through this facade later, not in its constructor.
    this.tournaments = new TournamentFacade(this);
  }

  /** Queue heartbeat, forwarded to the backend. */
  public void tick() {
    PlaylistMatchService be = backendOrNull();
    if (be != null) {
      guarded("tick", be::tick);
    }
  }

  /** Actionbar heartbeat, forwarded to the backend. */
  public void tickActionbars() {
    PlaylistMatchService be = backendOrNull();
    if (be != null) {
      guarded("tickActionbars", be::tickActionbars);
    }
  }

  /**
   * Register an item renderer on the shared queue actionbar under {@code id} with the given
   * {@code priority}. No-op when the backend is unavailable.
   */
  public void addQueueActionbarItem(
      String id, int priority, Function<QueueActionbarContext, Component> renderer) {
    PlaylistMatchService be = backendOrNull();
    if (be != null) {
      // Renderers are adapted to the board's own context type, so callers never depend on backend
      // classes.
      be.actionbarBoard().add(id, priority, adapt(renderer));
    }
  }

  /** Unregister by id. False when the backend is unavailable. */
  public boolean removeQueueActionbarItem(String id) {
    PlaylistMatchService be = backendOrNull();
    // The short-circuit keeps a missing backend from reaching actionbarBoard.
    return be != null && be.actionbarBoard().remove(id);
  }

  /**
   * Copies each board field into the public context one to one; a field added to the board context
   * stays invisible to renderers until mapped here.
   */
  private static Function<QueueActionbarBoard.BoardContext, Component> adapt(
      Function<QueueActionbarContext, Component> renderer) {
    return c -> renderer.apply(new QueueActionbarContext(
        c.viewerId(), c.elapsedSeconds(), c.playlistId(), c.memberCount(),
        c.total(), c.starting(), c.secondsLeft()));
  }

  /** The player's ranked penalty strike count. */
  public int rankedPenaltyStrikes(java.util.UUID playerId) {
    // Reads the penalty ledger directly, so it works even when the backend is refused or not yet
    // built.
    return deps.penalties().strikes(playerId);
  }

  /** @return the ranked penalty cooldown expiry, or empty when there is none. */
  public java.util.OptionalLong rankedPenaltyExpiryMillis(java.util.UUID playerId) {
    return deps.penalties().cooldownExpiryMillis(playerId);
  }

  /** The backend's Bukkit listeners, or empty when the backend is unavailable. */
  public List<org.bukkit.event.Listener> listeners() {
    // A failure while collecting yields an empty list rather than a partial one.
    return guarded("listeners", List.<org.bukkit.event.Listener>of(), () -> {
      List<org.bukkit.event.Listener> all = new ArrayList<>();
      PlaylistMatchService be = backendOrNull();
      if (be != null) {
        all.addAll(be.listeners());
      }
      return all;
    });
  }

  /** GUI playlist descriptor. */
  public record PlaylistEntry(String id, Material icon, Material block, boolean ranked,
                              int speedrunners, int hunters) {
    public int total() {
      return speedrunners + hunters;
    }
  }

  /** The playlists shown for one lobby. */
  public List<PlaylistEntry> entries(int lobbyId) {
    return guarded("entries", List.<PlaylistEntry>of(), () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? List.<PlaylistEntry>of() : be.entries(lobbyId);
    });
  }

  /** Joins one playlist through the GUI route. */
  public boolean joinPlaylist(Player player, String playlistId) {
    // Each public entry point uses its own key so one failing feature does not silence warnings
    // from another.
    return guarded("join", false, () -> {
      PlaylistMatchService be = backendOrNull();
      return be != null && be.joinPlaylist(player, playlistId, QueueRoutes.gui());
    });
  }

  /** Joins any playlist of the ranked or casual category through the GUI route. */
  public boolean joinAny(Player player, boolean ranked) {
    // Same as joinAnyRouted with the GUI route fixed.
    return joinAnyRouted(player, ranked, QueueRoutes.gui());
  }

  /** Joins any playlist of the category, recording the given {@code route}. */
  public boolean joinAnyRouted(Player player, boolean ranked, String route) {
    return guarded("join-any", false, () -> {
      PlaylistMatchService be = backendOrNull();
      return be != null && be.joinAnyCategory(player, ranked, route);
    });
  }

  /**
   * Returns false both when the backend is missing and when the backend reports nothing was left.
   */
  public boolean leaveQueue(java.util.UUID playerId, LeaveCause cause) {
    return guarded("leave", false, () -> {
      PlaylistMatchService be = backendOrNull();
      return be != null && be.leaveQueue(playerId, cause);
    });
  }

  /** Tells {@code matched} of each queued player a launched match takes, with its lobby id. */
  public void onMatched(java.util.function.BiConsumer<UUID, Integer> matched) {
    PlaylistMatchService be = backendOrNull();
    if (be != null) {
      be.setMatched(matched);
    }
  }

  /** The tournament sub-facade. */
  public TournamentFacade tournaments() {
    return tournaments;
  }

  /** Is this player in any playlist queue? */
  public boolean isQueued(java.util.UUID playerId) {
    // Backend construction happens outside the guard here, so a failure while building propagates
    // instead of returning false.
    PlaylistMatchService be = backendOrNull();
    if (be == null) {
      return false;
    }
    return guarded("queued", false, () -> be.isQueued(playerId));
  }

  /** The player's current-season standing, under its own warn-once key. */
  public Optional<PlaylistStanding> seasonStanding(java.util.UUID playerId) {
    return guarded("standing", Optional.empty(), () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? Optional.empty() : be.seasonStanding(playerId);
    });
  }

  /** Turns ranked on or off at runtime. */
  public void setRankedEnabled(boolean enabled) {
    guarded("ranked-toggle", () -> {
      PlaylistMatchService be = backendOrNull();
      if (be != null) {
        be.setRankedEnabled(enabled);
      }
    });
  }

  /** Clears one playlist's weight set. */
  public void clearWeights(String playlistId) {
    guarded("ranked-weights-clear", () -> {
      PlaylistMatchService be = backendOrNull();
      if (be != null) {
        be.clearWeights(playlistId);
      }
    });
  }

  /** The ranked history of a match, or empty when unavailable. */
  public Optional<com.syvolor.jmanhunt.stats.RankedHistorySource.RankedHistory> historyFor(long matchId) {
    return guarded("ranked-history", Optional.empty(), () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? Optional.empty() : be.historyFor(matchId);
    });
  }

  /** The playlist ids. */
  public List<String> playlistIds() {
    return guarded("playlist-ids", List.of(), () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? List.<String>of() : be.playlistIds();
    });
  }

  /** Switches one playlist between ranked and casual. */
  public boolean setPlaylistMode(String id, boolean ranked) {
    return guarded("playlist-mode", false, () -> {
      PlaylistMatchService be = backendOrNull();
      return be != null && be.setPlaylistMode(id, ranked);
    });
  }

  /** Sends the ranked match start chat for the match. No-op when the backend is unavailable. */
  public void sendRankedStartChat(long matchId) {
    guarded("ranked-start-chat", () -> {
      PlaylistMatchService be = backendOrNull();
      if (be != null) {
        be.sendStartChat(matchId);
      }
    });
  }

  /**
   * The ranked subtitle line for the viewer, parsed into a component; empty when there is no line or
   * parsing fails.
   */
  public Component rankedSubtitle(Player viewer) {
    // A null viewer returns before the backend is touched, avoiding a NullPointerException inside
    // the supplier.
    if (viewer == null) {
      return Component.empty();
    }
    java.util.Optional<String> line = guarded("ranked-subtitle", java.util.Optional.<String>empty(),
        () -> {
          PlaylistMatchService be = backendOrNull();
          return be == null ? java.util.Optional.<String>empty() : be.changeSubtitle(viewer.getUniqueId());
        });
    // Blank lines are treated like missing ones so an empty subtitle is never parsed.
    if (line.isEmpty() || line.get().isBlank()) {
      return Component.empty();
    }
    try {
      // Parse errors are caught separately under their own key, since a bad message string is not
      // a backend failure.
      return deps.messages() == null ? Component.empty() : deps.messages().parse(line.get());
    } catch (RuntimeException bad) {
      warnOnce("ranked-subtitle-parse", "Ranked subtitle parse failed; hiding it.");
      return Component.empty();
    }
  }

  /** Is this match a ranked match? */
  public boolean isRankedMatch(long matchId) {
    return guarded("ranked-check", false, () -> {
      PlaylistMatchService be = backendOrNull();
      return be != null && be.isRankedMatch(matchId);
    });
  }

  public RankedStatus rankedStatus() {
    // The fallback still reflects the configured ranked flag, with season 0 meaning no season is
    // known.
    return guarded("ranked-status", new RankedStatus(deps.playlists().getRanked().isEnabled(), 0), () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? new RankedStatus(deps.playlists().getRanked().isEnabled(), 0) : be.rankedStatus();
    });
  }

  /** One playlist's live counters. */
  public record PlaylistStats(int queued, int needed, int playing, int countdown, String state, int tournamentShownMax) {
    public static final String IDLE = "IDLE";
    /**
     * A tournamentShownMax of -1 marks the empty stats as having no tournament cap.
     */
    public static final PlaylistStats EMPTY = new PlaylistStats(0, 0, 0, 0, IDLE, -1);

    /** Waiting + counting down + playing. */
    public int affiliated() {
      // For example 3 queued, 2 counting down and 10 playing give 15.
      return queued + countdown + playing;
    }
  }

  /** Live stats for one playlist; blank id → EMPTY. */
  public PlaylistStats stats(String playlistId) {
    // Null or blank ids skip the backend entirely and never trigger a warning.
    if (playlistId == null || playlistId.isBlank()) {
      return PlaylistStats.EMPTY;
    }
    return guarded("stats", PlaylistStats.EMPTY, () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? PlaylistStats.EMPTY : be.stats(playlistId);
    });
  }

  /** The player maximum of a playlist, or {@code -1} when unknown. */
  public int playlistMax(String playlistId) {
    // Uses -1 for unknown, matching the documented contract and the guard fallback.
    if (playlistId == null || playlistId.isBlank()) {
      return -1;
    }
    return guarded("playlist-max", -1, () -> {
      PlaylistMatchService be = backendOrNull();
      return be == null ? -1 : be.playlistMax(playlistId);
    });
  }

  /** Extension-pad hooks delegating to the backend's pad handler. */
  public ExtraPadHandler extraPadHandler() {
    // A fresh delegating handler on every call; all four hooks share the single "pads" warn-once
    // key.
    return new ExtraPadHandler() {
      @Override
      public Optional<String> padAt(Player player, World world, int x, int y, int z) {
        return guarded("pads", Optional.empty(), () -> {
          PlaylistMatchService be = backendOrNull();
          return be == null ? Optional.empty() : be.padHandler().padAt(player, world, x, y, z);
        });
      }

      @Override
      public void onEnter(Player player, String padId) {
        guarded("pads", () -> {
          PlaylistMatchService be = backendOrNull();
          if (be != null) {
            be.padHandler().onEnter(player, padId);
          }
        });
      }

      @Override
      public void onExit(Player player, String padId) {
        guarded("pads", () -> {
          PlaylistMatchService be = backendOrNull();
          if (be != null) {
            be.padHandler().onExit(player, padId);
          }
        });
      }

      @Override
      public void onQuit(UUID playerId) {
        // Unlike the other hooks, the backend lookup sits outside the guard here.
        PlaylistMatchService be = backendOrNull();
        if (be != null) {
          guarded("pads", () -> be.padHandler().onQuit(playerId));
        }
      }
    };
  }

  /** Reload: clears the backend's warnings, if the backend was built. */
  public void reload() {
    // Reads the field directly so that reload never builds the backend just to clear warnings.
    PlaylistMatchService be = backend;
    if (be != null) {
      guarded("reload", be::clearWarnings);
    }
  }

  /** The party snapshot handed to queue joins; solo when no party facade is wired. */
  private Party snapshotParty(Player player) {
    java.util.UUID id = player.getUniqueId();
    com.syvolor.jmanhunt.party.PartyFacade social = deps.parties();
    if (social == null) {
      return Party.solo(id);
    }
    // When the player has no leader, the player is treated as their own leader.
    return Party.of(social.queueMembers(id), social.leaderOf(id).orElse(id));
  }

  /** The backend, built on first use; {@code null} when the edition refuses paid content. */
  PlaylistMatchService backendOrNull() {
    // Checked on every call, so a refusing edition never builds the backend even if asked
    // repeatedly.
    if (deps.edition().refusesPaidContent()) {
      return null;
    }
    if (backend == null) {
      // The field is assigned before the menus and ranked wiring run, so calls made during that
      // wiring see this backend instead of building a second one.
      backend = new PlaylistMatchService(
          new PlaylistMatchService.QueueConfig(
              deps.playlists(),
              deps.overrides(),
              deps.lobbySettings(),
              deps.countdowns(),
              System::currentTimeMillis,
              deps.lobbyData(),
              deps.penalties()),
          new PlaylistMatchService.QueueMatch(
              deps.store(),
              deps.matchStart(),
              deps.playerStates(),
              deps.lobbies(),
              deps.roleTeams(),
              deps.worldEngine(),
              deps.parties(),
              deps.matchFinish()),
          new PlaylistMatchService.QueueTexts(
              deps.messages(),
              deps.sounds(),
              deps.manhunt(),
              deps.quickmatch(),
              deps.multilobbies(),
              deps.ranked(),
              deps.game(),
              deps.messages().tournament()),
          new PlaylistMatchService.QueueEdge(
              deps.log(),
              deps.bukkitLog(),
              this::snapshotParty,
              deps.playlistsSaver(),
              deps.tasks()));
      // Resolved once and shared by the dialogs and the admin menus.
      com.syvolor.jmanhunt.message.ManhuntGuiMessages chrome = chromeTexts();
      PlaylistDialog dialogs = new PlaylistDialogs(new PlaylistDialogs.DialogTexts(
          deps.messages(), deps.quickmatch(), chrome, deps.sounds()),
          deps.tasks());
      admin = new PlaylistAdminMenus(
          new PlaylistAdminMenus.AdminDeps(deps.gui(), dialogs, backend, deps.playlists(), deps.bukkitLog()),
          new PlaylistAdminMenus.AdminTexts(
              deps.messages(), deps.sounds(), deps.quickmatch(), deps.multilobbies(), chrome, deps.ranked()));
      tournamentBrowser = new TournamentBrowserMenus(deps.gui(), deps.messages(), backend.tournament().reads());
      // Wire the ELO ladder, its tab, the weights tuner and the tournament ledger store.
      wireRankedBackend(backend);
      // Runs last so the tournament facade sees a backend that already has ladder and ledger
      // wired.
      tournaments.applyBuiltBackend(backend);
    }
    return backend;
  }

  /** Wire the ELO ladder + ranked tab onto the just-built backend, and a standalone tournament-ledger
   * store (an init failure drops to an in-memory ledger). */
  private void wireRankedBackend(PlaylistMatchService backend) {
    com.syvolor.jmanhunt.stats.paid.RankedEloService ladder = null;
    if (deps.eloStore() != null) {
      var seasons = new com.syvolor.jmanhunt.stats.paid.RankedSeasonService(
          deps.eloStore(), deps.playlists().getRanked(), deps.log(), System::currentTimeMillis);
      // Called once to resolve the current season before the ladder is built on it.
      seasons.currentSeason();
      ladder = new com.syvolor.jmanhunt.stats.paid.RankedEloService(
          deps.eloStore(), deps.playlists().getRanked(), seasons, deps.ranked(), deps.log());
      // Without an ELO store no ladder or tab is set and the tournament side receives a null
      // ladder.
      backend.setLadder(ladder);
      backend.setTab(new com.syvolor.jmanhunt.stats.paid.RankedTabService(ladder, deps.playlists().getRanked()));
    }
    if (deps.weightStore() != null) {
      backend.setTuner(new com.syvolor.jmanhunt.stats.paid.RankedWeightsTuner(
          deps.weightStore(), deps.playlists().getRanked(), deps.fingerprints(), deps.log()));
    }
    // Tournament ledger tables on the ELO store's repository, when there is one.
    TournamentLedgerStore ledgers = null;
    // Ledgers stay null when there is no store or repository, and the tournament side then keeps
    // them in memory.
    if (deps.eloStore() != null && deps.eloStore().repository() != null) {
      try {
        ledgers = new TournamentLedgerStore(deps.eloStore().repository());
        ledgers.initialize();
      } catch (RuntimeException | java.sql.SQLException bad) {
        warnOnce("tournament-ledger-init",
            "Tournament ledger tables failed (" + bad.getMessage() + "); continuing in memory.");
        // Discards a half-initialised store so only a fully initialised one is wired.
        ledgers = null;
      }
    }
    backend.tournament().wireTournamentElo(ladder, ledgers);
  }

  /**
   * The manhunt-gui message bundle: from the server messages config when present, else a bundled
   * default.
   */
  private com.syvolor.jmanhunt.message.ManhuntGuiMessages chromeTexts() {
    // Any runtime failure reading the server config falls back to the bundled default rather than
    // aborting backend construction.
    try {
      com.syvolor.jmanhunt.message.MessagesConfig server =
          deps.messages() == null ? null : deps.messages().serverConfig();
      if (server != null) {
        return server.getManhuntGui();
      }
    } catch (RuntimeException ignored) {
      // bundled default below
    }
    return new com.syvolor.jmanhunt.message.MessagesConfig().getManhuntGui();
  }

  /** Opens the admin playlist list. No-op when the backend is unavailable. */
  public void openAdminList(Player player) {
    if (player == null) {
      return;
    }
    PlaylistMatchService be = backendOrNull();
    // Building the backend first ensures admin is set when the backend is available.
    if (be != null && admin != null) {
      guarded("admin-list", () -> admin.openList(player));
    }
  }

  /** Opens the tournament browser. No-op when the backend is unavailable. */
  public void openTournamentBrowser(Player player) {
    PlaylistMatchService be = backendOrNull();
    if (be != null && tournamentBrowser != null) {
      guarded("tournament-browser", () -> tournamentBrowser.open(player));
    }
  }

  /** Opens the admin weights menu. No-op when the backend is unavailable. */
  public void openWeightsMenu(Player player) {
    if (player == null) {
      return;
    }
    PlaylistMatchService be = backendOrNull();
    if (be != null && admin != null) {
      guarded("admin-weights", () -> admin.openWeights(player));
    }
  }

  /** Backend calls degrade with a warn-once log; {@code LinkageError} subclasses included. */
  void guarded(String key, Runnable call) {
    // LinkageError is caught as well so that missing classes in an edition degrade to a warning
    // instead of an error.
    try {
      call.run();
    } catch (LinkageError | RuntimeException broken) {
      warnOnce(key, "Playlist queue " + key + " failed: " + broken.getClass().getSimpleName());
    }
  }

  <T> T guarded(String key, T fallback, Supplier<T> call) {
    try {
      return call.get();
    } catch (LinkageError | RuntimeException broken) {
      // Only the exception class name is logged, not its message or stack trace.
      warnOnce(key, "Playlist queue " + key + " failed: " + broken.getClass().getSimpleName());
      return fallback;
    }
  }

  private void warnOnce(String key, String message) {
    // The set's add returns false for a key already present, which is what keeps this to one log
    // line per key.
    if (warned.add(key)) {
      deps.log().warning(message);
    }
  }
}
