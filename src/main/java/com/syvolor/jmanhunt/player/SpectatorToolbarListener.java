package com.syvolor.jmanhunt.player;

import com.syvolor.jmanhunt.gui.menus.SpectatorMenus;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Runs the spectator toolbar buttons when used, and keeps the buttons in the hotbar.
 */
public final class SpectatorToolbarListener implements Listener {

    private final SpectatorToolbarService toolbar;

    private final SpectatorMenus menus;

    public SpectatorToolbarListener(SpectatorToolbarService toolbar, SpectatorMenus menus) {
        this.toolbar = toolbar;
        this.menus = menus;
    }

    /**
     * Using a button: the matches and players buttons open their menus, the leave button leaves;
     * the snowball is thrown (see {@link SpectatorSnowballListener}).
     */
    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Optional<String> button = toolbar.toolbarButton(player.getInventory().getItemInMainHand());
        // Physical triggers such as pressure plates are ignored. The lock snowball is left
        // uncancelled so SpectatorSnowballListener can let it be thrown.
        if (event.getAction() == Action.PHYSICAL || button.isEmpty()
                || button.get().equals(SpectatorToolbarService.LOCK_BUTTON)) {
            return;
        }
        // Both hands' events are cancelled, so a button item is never used as its material.
        event.setCancelled(true);
        // Only the main-hand event dispatches; the off-hand event would repeat the button.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // An unknown button id is cancelled but does nothing.
        switch (button.get()) {
            case SpectatorToolbarService.MATCHES_BUTTON -> menus.openMatches(player);
            case SpectatorToolbarService.PLAYERS_BUTTON -> menus.openPlayers(player);
            case SpectatorToolbarService.LEAVE_BUTTON -> toolbar.leave(player);
            default -> {
            }
        }
    }

    /** Toolbar buttons cannot be dropped. */
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        // Any item carrying the button mark is kept, wherever it was dropped from.
        if (toolbar.toolbarButton(event.getItemDrop().getItemStack()).isPresent()) {
            event.setCancelled(true);
        }
    }
}
