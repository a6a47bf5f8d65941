package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.message.LobbyMessages;
import com.syvolor.jmanhunt.message.ManhuntGuiMessages;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.SoundService;

import org.bukkit.entity.Player;

/**
 * The texts the lobby toolbar backend needs: the per-player message resolver
 * plus default bundles used when the resolver is missing or fails.
 */
public record LobbyToolbarTexts(
    MessageService messages,
    LobbyMessages lobby,
    ManhuntMessages manhunt,
    ManhuntGuiMessages guiTexts,
    SoundService sounds
) {

  /** Player-aware lobby section, falling back to the default bundle. */
  public LobbyMessages lobby(Player viewer) {
    // Looked up once per call, so a viewer's language change takes effect on the next call.
    MessagesConfig config = configOrNull(viewer);
    return config == null ? lobby : config.getLobby();
  }

  /** Player-aware manhunt section, falling back to the default bundle. */
  public ManhuntMessages manhunt(Player viewer) {
    MessagesConfig config = configOrNull(viewer);
    return config == null ? manhunt : config.getManhunt();
  }

  private MessagesConfig configOrNull(Player viewer) {
    try {
      return messages == null ? null : messages.configFor(viewer);
    } catch (RuntimeException bad) {
      return null; // degrade to the construction-time defaults
    }
  }
}
