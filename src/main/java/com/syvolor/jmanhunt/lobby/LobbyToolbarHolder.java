package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.lobby.paid.PaidLobbyToolbar;
import com.syvolor.jmanhunt.lobby.paid.QuickMatchService;
import com.syvolor.jmanhunt.playlists.BrowserQueueDeps;
import com.syvolor.jmanhunt.playlists.paid.PlaylistBrowser;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * Lazy cache of the paid backend instances, so each is built once on first
 * use and reused across calls.
 */
final class LobbyToolbarHolder {

  private final Supplier<LobbyToolbarDeps> deps;
  private final Supplier<LobbyToolbarTexts> texts;
  private final BrowserQueueDeps browserQueues;
  private LobbyToolbarBackend paid;
  private QuickMatchBackend quickMatch;
  /** The facade's queued state, which the quick-match button shows. */
  private Predicate<Player> quickQueued = player -> false;

  LobbyToolbarHolder(Supplier<LobbyToolbarDeps> deps, Supplier<LobbyToolbarTexts> texts,
      BrowserQueueDeps browserQueues) {
    this.deps = deps;
    this.texts = texts;
    this.browserQueues = browserQueues;
  }

  void setQuickQueued(Predicate<Player> queued) {
    this.quickQueued = queued;
  }

  /** The toolbar backend, built on first use. */
  synchronized LobbyToolbarBackend paid() {
    // Construction reads both suppliers once; their later changes never reach the cached backend.
    if (paid == null) {
      paid = new PaidLobbyToolbar(deps.get(), texts.get());
    }
    return paid;
  }

  /** The quick-match backend, built on first use together with the shared browser. */
  synchronized QuickMatchBackend quickMatch() {
    // Built once; every dependent wiring below runs only on this first call.
    if (quickMatch == null) {
      LobbyToolbarDeps resolved = deps.get();
      LobbyToolbarTexts resolvedTexts = texts.get();
      // Assigned before the browser is wired; if wiring throws, quickMatch stays set but unwired
      // and is never retried.
      quickMatch =
          new QuickMatchService(browserQueues.queues(), resolved, resolvedTexts);
      // One browser instance is shared by the toolbar and the quick-match service.
      PlaylistBrowser browser =
          PlaylistBrowser.wired(
              resolved, resolvedTexts, resolvedTexts.messages().serverConfig(),
              browserQueues);
      ((PaidLobbyToolbar) paid())
          .setBrowserOpener(browser::openRoot);
      ((PaidLobbyToolbar) paid())
          .setBrowserVisible(browser::anyCategoryEnabled);
      ((QuickMatchService) quickMatch)
          .setBrowserOpener(browser::openQuick);
      browser.setQuickMatch(quickMatch, quickQueued);
    }
    return quickMatch;
  }
}
