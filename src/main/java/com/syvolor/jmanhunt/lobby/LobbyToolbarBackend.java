package com.syvolor.jmanhunt.lobby;

import com.syvolor.jmanhunt.cosmetics.FxMode;
import com.syvolor.jmanhunt.cosmetics.VisibilityMode;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Contract for the paid lobby toolbar backend that the {@link LobbyToolbar}
 * facade forwards to.
 */
public interface LobbyToolbarBackend {

  /** Reconciles the toolbar for one player. */
  void reconcile(Player player);

  /** Reconciles the toolbar for every player. */
  void reconcileAll();

  /** A player entered a world or respawned. */
  void handleEnter(Player player);

  /** A player joined the server. */
  void handleJoin(Player player);

  /** A player quit the server. */
  void handleQuit(Player player);

  /** Removes the toolbar from one player. */
  void strip(Player player);

  /** Removes the toolbar from every listed player. */
  void stripAll(Collection<? extends Player> players);

  /** A toolbar button was used. */
  void handleButton(Player player, char button, boolean rightClick);

  /** Opens the lobby switcher. */
  void openSwitcher(Player player);

  /** Sends the player to a lobby; true on success. */
  boolean switchLobby(Player player, int lobbyId);

  /** Opens the player's effect settings. */
  void openFxSettings(Player player);

  /** Advances the player's effect mode by one step. */
  void cycleFx(Player player);

  /** Sets the player's effect mode. */
  void setFxMode(Player player, FxMode mode);

  /** Advances the player's hide mode by one step. */
  void cycleVisibility(Player player);

  /** Sets the player's hide mode. */
  void setVisibilityMode(Player player, VisibilityMode mode);

  /** The player's current hide mode. */
  VisibilityMode visibilityMode(Player player);

  /** True when the stack is a toolbar item. */
  boolean isToolbarItem(ItemStack stack);

  /** True when the stack must not be moved or dropped. */
  boolean isLocked(ItemStack stack);

  /** The button char a toolbar stack stands for, empty for other items. */
  Optional<Character> toolbarButton(ItemStack stack);

  /** The player's current effect mode. */
  FxMode fxMode(Player player);

  /** Wires the opener for the cosmetics GUI. */
  void setCosmeticsOpener(Consumer<Player> opener);

  /** Re-titles the toolbar items after the player's language changed. */
  void languageChanged(Player player);
}
