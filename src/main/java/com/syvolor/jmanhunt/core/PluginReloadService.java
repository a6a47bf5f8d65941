package com.syvolor.jmanhunt.core;

import com.syvolor.jmanhunt.cinematic.CinematicHooks;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.FreeValueReset;
import com.syvolor.jmanhunt.config.JManhuntConfig;
import com.syvolor.jmanhunt.config.SettingsListener;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.cosmetics.CosmeticsRegistrar;
import com.syvolor.jmanhunt.cosmetics.MatchDropsRegistrar;
import com.syvolor.jmanhunt.lobby.LobbyToolbar;
import com.syvolor.jmanhunt.lobby.config.GlobalStatePrune;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.GameStateCommandManager;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.files.ModFileKind;
import com.syvolor.jmanhunt.modifiers.files.ModLoadResult;
import com.syvolor.jmanhunt.modifiers.files.ReloadDiff;
import com.syvolor.jmanhunt.player.RoleTeamService;
import com.syvolor.jmanhunt.playlists.PlaylistQueueFacade;
import com.syvolor.jmanhunt.score.config.ScoreConfigRegistrar;

import java.util.List;

/**
 * The reload hub: re-reads every file the plugin loads and tells the services that hold what was
 * read. Its first {@link #reload()}, at boot, also writes the bundled modifier files on a first
 * start and loads them. Services that register after the hub are reached through the suppliers of
 * {@link PluginReloadDeps} and skipped while absent.
 */
public final class PluginReloadService implements PluginReload {
  private final PluginReloadDeps deps;
  private final ModifierStore modifiers;
  private boolean defaultsInstalled;
  /** Holds the edition's cap on enabled modifiers after each modifier reload; none until set. */
  private Runnable enableCap = () -> { };

  public PluginReloadService(PluginReloadDeps deps) {
    this.deps = deps;
    // Created once; loaded modifiers persist across reloads and are replaced only through an
    // applied snapshot.
    this.modifiers = new ModifierStore(deps.dataFolder(), deps.bukkitLog(), deps.edition());
  }

  /** The loaded modifiers and presets. */
  public ModifierStore modifierStore() {
    return modifiers;
  }

  /**
   * Sets what holds the edition's cap on enabled modifiers once a reload is applied, before running
   * matches take up the modifiers it added.
   */
  public void setEnableCap(Runnable enableCap) {
    this.enableCap = enableCap;
  }

  /** Reloads everything: the files of {@link #reloadExceptModifiers()}, then the modifier files. */
  public void reload() {
    reloadExceptModifiers();
    applyModifierReload(loadModsSnapshot());
  }

  @Override
  public void reloadExceptModifiers() {
    // Settings first: the message files are picked by the configured language.
    deps.config().reload();
    deps.devs().reload();
    deps.lobbies().reload();
    deps.placeholders().reload();
    deps.tutorials().reload();
    deps.guis().reload();
    deps.messageConfigs().reload();
    // The message service and the debug texts take the same freshly reloaded texts, so this
    // follows the message config reload.
    MessagesConfig texts = deps.messageConfigs().getMessagesConfig();
    deps.messages().reload(texts);
    deps.log().setDebugTexts(texts.getDebug());

    // Read after the config reload, so later steps and the listeners get the new root.
    JManhuntConfig root = deps.config().getRoot();
    ConfigService configService = deps.configService().get();
    // Without the config service, the override reload is skipped too, since it needs that service.
    if (configService != null) {
      configService.reload(root);
      // Premium values a hand edit put back are reset before anything reads them.
      FreeValueReset.reset(configService, deps.edition(), deps.log()::warning);
      OverrideService overrides = deps.overrides().get();
      if (overrides != null) {
        overrides.reload(configService);
      }
    }

    ScoreConfigRegistrar scores = deps.scoreConfigs().get();
    if (scores != null) scores.reload();
    CosmeticsRegistrar cosmetics = deps.cosmeticConfigs().get();
    if (cosmetics != null) cosmetics.reload();
    MatchDropsRegistrar drops = deps.dropConfigs().get();
    if (drops != null) drops.reload();
    CosmeticHooks cosmeticHooks = deps.cosmeticHooks().get();
    if (cosmeticHooks != null) cosmeticHooks.reload();
    CinematicHooks cinematics = deps.cinematicHooks().get();
    if (cinematics != null) cinematics.reload();
    PlaylistQueueFacade queues = deps.queueFacade().get();
    if (queues != null) queues.reload();
    RoleTeamService roleTeams = deps.roleTeams().get();
    if (roleTeams != null) roleTeams.applyColors();
    LobbyToolbar toolbar = deps.lobbyToolbar().get();
    if (toolbar != null) toolbar.reconcileAll();

    // Iterates a copy, so a listener that registers or removes listeners during the callback does
    // not disturb the loop.
    for (SettingsListener listener : List.copyOf(deps.settings())) {
      listener.onSettingsReload(root);
    }
    // Runs last, after every service and listener has the new settings.
    deps.observeWorldEngine().run();
  }

  /**
   * Reads the modifier files into a snapshot without touching the loaded ones. The bundled files
   * are written first on a start that has none.
   */
  @Override
  public ModLoadResult loadModsSnapshot() {
    // The flag is set before installing, so the bundled files are written at most once per
    // service, even if the install throws; files deleted later are not restored by a reload.
    if (!defaultsInstalled) {
      defaultsInstalled = true;
      int written = modifiers.installDefaults(deps.saveResource());
      if (written > 0) {
        deps.log().info("Wrote " + written + " bundled modifier and preset files.");
      }
    }
    return modifiers.loadSnapshot();
  }

  /**
   * Makes the snapshot the loaded modifiers, holds the cap on enabled ones, drops global toggles of modifiers that no longer
   * exist and reports what changed. Running matches take up newly added modifiers as if they had
   * been toggled on.
   */
  @Override
  public ReloadDiff applyModifierReload(ModLoadResult result) {
    ReloadDiff diff = modifiers.apply(result);
    // Runs after the snapshot is applied and before matches take up added modifiers, so they see
    // the capped state.
    enableCap.run();
    List<String> added = diff.added(ModFileKind.MODIFIER);
    MatchQuery matches = deps.matches().get();
    GameStateCommandManager stateCommands = deps.stateCommands().get();
    // Only additions reach running matches, and only once both match services are registered;
    // removed modifiers are not pushed to them here.
    if (!added.isEmpty() && matches != null && stateCommands != null) {
      for (GameInstance match : matches.liveInstances()) {
        stateCommands.syncModifierToggles(match.matchId(), added);
      }
    }
    // Runs on every apply; the lobby config is saved only when an entry was actually dropped.
    List<String> pruned = GlobalStatePrune.pruneStaleEnabledEntries(
        deps.lobbies().getLobbyConfig(), modifiers.modifierNames());
    if (!pruned.isEmpty()) {
      deps.lobbies().getLobbyConfig().save();
      deps.log().info("Dropped the global toggles of removed modifiers: " + String.join(", ", pruned));
    }
    return diff;
  }

  @Override
  public boolean isEnabled() {
    return deps.enabled().getAsBoolean();
  }
}
