package com.syvolor.jmanhunt.lobby;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Routes player lifecycle events into the {@link LobbyToolbar} facade and
 * locks toolbar items: clicks, drags, hand swaps and drops that would move a
 * locked item are cancelled, and using a toolbar item fires its button.
 */
public final class LobbyToolbarListener implements Listener {

  private final LobbyToolbar toolbar;

  public LobbyToolbarListener(LobbyToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    toolbar.handleJoin(event.getPlayer());
  }

  @EventHandler
  public void onWorldChange(PlayerChangedWorldEvent event) {
    toolbar.handleEnter(event.getPlayer());
  }

  @EventHandler
  public void onRespawn(PlayerRespawnEvent event) {
    toolbar.handleEnter(event.getPlayer());
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    toolbar.handleQuit(event.getPlayer());
  }

  @EventHandler
  public void onInteract(PlayerInteractEvent event) {
    Player player = event.getPlayer();
    // Physical actions (plates, farmland) are not item uses and pass through untouched.
    if (event.getAction() == Action.PHYSICAL) {
      return;
    }
    // '\0' stands for "not a toolbar item".
    char button =
        toolbar.toolbarButton(player.getInventory().getItemInMainHand()).orElse('\0');
    // No toolbar item in the main hand: the interaction passes through untouched.
    if (button == '\0') {
      return;
    }
    // Cancelled before dispatch so the item's vanilla use never also fires.
    event.setCancelled(true);
    // Only the main-hand event dispatches; the off-hand event would repeat the button.
    if (event.getHand() != EquipmentSlot.HAND) {
      return;
    }
    toolbar.handleButton(player, button, event.getAction().isRightClick());
  }

  @EventHandler
  public void onDrop(PlayerDropItemEvent event) {
    if (toolbar.isLocked(event.getItemDrop().getItemStack())) {
      event.setCancelled(true);
    }
  }

  @EventHandler
  public void onInventoryClick(InventoryClickEvent event) {
    if (!(event.getWhoClicked() instanceof Player)) {
      return;
    }
    // Either the clicked slot or the held cursor being locked blocks the click, covering picking
    // up and placing down.
    if (toolbar.isLocked(event.getCurrentItem())
        || toolbar.isLocked(event.getCursor())) {
      event.setCancelled(true);
      return;
    }
    Player player = (Player) event.getWhoClicked();
    switch (event.getClick()) {
      case NUMBER_KEY -> {
        // A number key swaps with a hotbar slot that is neither the clicked slot nor the cursor,
        // so that slot is checked too.
        if (toolbar.isLocked(player.getInventory().getItem(event.getHotbarButton()))) {
          event.setCancelled(true);
        }
      }
      case SWAP_OFFHAND -> {
        // The off-hand swap moves the off-hand item, which the checks above do not see.
        if (toolbar.isLocked(player.getInventory().getItemInOffHand())) {
          event.setCancelled(true);
        }
      }
      default -> {
        // Other clicks only touch the clicked slot and cursor, checked above.
      }
    }
  }

  @EventHandler
  public void onSwapHands(PlayerSwapHandItemsEvent event) {
    if (toolbar.isLocked(event.getMainHandItem())
        || toolbar.isLocked(event.getOffHandItem())) {
      event.setCancelled(true);
    }
  }

  @EventHandler
  public void onInventoryDrag(InventoryDragEvent event) {
    if (!(event.getWhoClicked() instanceof Player)) {
      return;
    }
    // A drag spreads the cursor stack; checking both the new and the old cursor blocks spreading a
    // locked item.
    if (toolbar.isLocked(event.getCursor())
        || toolbar.isLocked(event.getOldCursor())) {
      event.setCancelled(true);
    }
  }
}
