package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.cosmetics.FxMode;
import com.syvolor.jmanhunt.cosmetics.VisibilityMode;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.playlists.BrowserQueueDeps;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The lobby toolbar facade, the single object the lobby core wires against.
 * When the edition accepts paid content every method forwards to the paid
 * backend; otherwise every method returns its neutral default without
 * touching the backend.
 *
 * <p>Every paid call is isolated behind a guard that catches {@link
 * LinkageError} as well as {@link RuntimeException}, warns once per failure
 * kind, and never crashes the lobby.
 */
public final class LobbyToolbar {

  private final Edition edition;
  private final LobbyToolbarHolder holder;
  private final JManhuntLogger log;
  /**
   * Failure kinds already logged; each kind warns once for the plugin's lifetime, later failures
   * of that kind stay silent.
   */
  private final Set<String> warned = new HashSet<>();

  public LobbyToolbar(Edition edition, LobbyToolbarHolder holder, JManhuntLogger log) {
    this.edition = edition;
    this.holder = holder;
    this.log = log;
    holder.setQuickQueued(this::isQuickQueued);
  }

  /**
   * Builds the facade. The backend is created lazily on the first real call.
   *
   * @param deps supplier of the backend's dependencies
   * @param texts supplier of the default and per-player messages
   */
  public static LobbyToolbar create(Edition edition, Supplier<LobbyToolbarDeps> deps,
      Supplier<LobbyToolbarTexts> texts, BrowserQueueDeps browserQueues,
      JManhuntLogger log) {
    return new LobbyToolbar(edition, new LobbyToolbarHolder(deps, texts, browserQueues),
        log);
  }

  /** Runs a paid action: no-op when paid content is refused, warn-once otherwise. */
  private void guarded(String what, Consumer<LobbyToolbarBackend> run) {
    // Checked before touching the holder, so a refusing edition never builds or loads the paid
    // classes.
    if (edition.refusesPaidContent()) {
      return;
    }
    try {
      run.accept(holder.paid());
    } catch (LinkageError | RuntimeException broken) {
      // Set.add returns false on a repeat, which suppresses the duplicate warning.
      if (warned.add(what)) {
        log.warning("Lobby toolbar " + what + " failed: " + broken.getMessage());
      }
    }
  }

  public void reconcile(Player player) {
    guarded("reconcile", paid -> paid.reconcile(player));
  }

  public void reconcileAll() {
    // Shares the "reconcile" key with the single-player call, so a failure in either silences the
    // other's warning.
    guarded("reconcile", LobbyToolbarBackend::reconcileAll);
  }

  /** Re-titles the toolbar items after the viewer's language change. */
  public void languageChanged(Player player) {
    guarded("language", paid -> paid.languageChanged(player));
  }

  public void handleEnter(Player player) {
    guarded("enter", paid -> paid.handleEnter(player));
  }

  public void handleJoin(Player player) {
    guarded("join", paid -> paid.handleJoin(player));
  }

  public void handleQuit(Player player) {
    guarded("quit", paid -> paid.handleQuit(player));
  }

  public void strip(Player player) {
    guarded("strip", paid -> paid.strip(player));
  }

  public void stripAll(Collection<? extends Player> players) {
    guarded("strip", paid -> paid.stripAll(players));
  }

  public void handleButton(Player player, char button, boolean rightClick) {
    guarded("button", paid -> paid.handleButton(player, button, rightClick));
  }

  public void openSwitcher(Player player) {
    guarded("switcher", paid -> paid.openSwitcher(player));
  }

  /** Sends the player to a lobby and reports success (for command feedback). */
  public boolean switchLobby(Player player, int lobbyId) {
    // The same guard as guarded(), inlined because this call must return a value.
    if (edition.refusesPaidContent()) {
      return false;
    }
    try {
      return holder.paid().switchLobby(player, lobbyId);
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("switch")) {
        log.warning("Lobby toolbar switch failed: " + broken.getMessage());
      }
      // A failed switch reads as "not switched" so command feedback stays truthful.
      return false;
    }
  }

  public void openFxSettings(Player player) {
    guarded("settings", paid -> paid.openFxSettings(player));
  }

  public void cycleFx(Player player) {
    guarded("settings", paid -> paid.cycleFx(player));
  }

  public void setFxMode(Player player, FxMode mode) {
    guarded("settings", paid -> paid.setFxMode(player, mode));
  }

  public void cycleVisibility(Player player) {
    guarded("settings", paid -> paid.cycleVisibility(player));
  }

  public void setVisibilityMode(Player player, VisibilityMode mode) {
    guarded("settings", paid -> paid.setVisibilityMode(player, mode));
  }

  /**
   * False on refusal or failure means items are treated as ordinary, so nothing gets locked or
   * intercepted.
   */
  public boolean isToolbarItem(ItemStack item) {
    if (edition.refusesPaidContent()) {
      return false;
    }
    try {
      return holder.paid().isToolbarItem(item);
    } catch (LinkageError | RuntimeException broken) {
      // isToolbarItem, isLocked and toolbarButton share the "identify" key and warn once between
      // them.
      if (warned.add("identify")) {
        log.warning("Lobby toolbar identify failed: " + broken.getMessage());
      }
      return false;
    }
  }

  public boolean isLocked(ItemStack item) {
    if (edition.refusesPaidContent()) {
      return false;
    }
    try {
      return holder.paid().isLocked(item);
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("identify")) {
        log.warning("Lobby toolbar identify failed: " + broken.getMessage());
      }
      return false;
    }
  }

  public Optional<Character> toolbarButton(ItemStack item) {
    if (edition.refusesPaidContent()) {
      return Optional.empty();
    }
    try {
      return holder.paid().toolbarButton(item);
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("identify")) {
        log.warning("Lobby toolbar identify failed: " + broken.getMessage());
      }
      return Optional.empty();
    }
  }

  /** Starts the quick-match backend. */
  public void startQuickMatch() {
    if (edition.refusesPaidContent()) {
      return;
    }
    try {
      // The first call builds the quick-match backend and also forces the toolbar backend, since
      // the holder wires the shared browser into both.
      holder.quickMatch().start();
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("quickmatch")) {
        log.warning("Quick match start failed: " + broken.getMessage());
      }
    }
  }

  public void openQuickBrowser(Player player) {
    guardedQuick(quick -> quick.openBrowser(player));
  }

  /** Queues the player; false when the backend refuses or is unavailable. */
  public boolean quickJoin(Player player) {
    if (edition.refusesPaidContent()) {
      return false;
    }
    try {
      return holder.quickMatch().queue(player);
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("quickmatch")) {
        log.warning("Quick match queue failed: " + broken.getMessage());
      }
      return false;
    }
  }

  public void quickCancel(Player player) {
    guardedQuick(quick -> quick.cancel(player));
  }

  /** True while the player waits in the quick-match queue; false when unavailable. */
  public boolean isQuickQueued(Player player) {
    if (edition.refusesPaidContent()) {
      return false;
    }
    try {
      return holder.quickMatch().isQueued(player);
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("quickmatch")) {
        log.warning("Quick match queue failed: " + broken.getMessage());
      }
      return false;
    }
  }

  private void guardedQuick(Consumer<QuickMatchBackend> run) {
    if (edition.refusesPaidContent()) {
      return;
    }
    try {
      run.accept(holder.quickMatch());
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("quickmatch")) {
        log.warning("Quick match failed: " + broken.getMessage());
      }
    }
  }

  /** The player's effect mode; ALL on any failure, so effects keep playing. */
  public FxMode fxMode(Player player) {
    // ALL is the neutral default, both when paid content is refused and when the backend fails.
    if (edition.refusesPaidContent()) {
      return FxMode.ALL;
    }
    try {
      return holder.paid().fxMode(player);
    } catch (LinkageError | RuntimeException broken) {
      // Effect and hide lookups share the "settings" key with the settings actions above.
      if (warned.add("settings")) {
        log.warning("Lobby toolbar settings failed: " + broken.getMessage());
      }
      return FxMode.ALL;
    }
  }

  /** The player's hide mode; ALL on any failure, so players stay visible. */
  public VisibilityMode visibilityMode(Player player) {
    if (edition.refusesPaidContent()) {
      return VisibilityMode.ALL;
    }
    try {
      return holder.paid().visibilityMode(player);
    } catch (LinkageError | RuntimeException broken) {
      if (warned.add("settings")) {
        log.warning("Lobby toolbar settings failed: " + broken.getMessage());
      }
      return VisibilityMode.ALL;
    }
  }

  /** Wires the cosmetics-GUI opener used by the backend. */
  public void wireCosmeticsOpener(Consumer<Player> opener) {
    guarded("opener", paid -> paid.setCosmeticsOpener(opener));
  }
}
