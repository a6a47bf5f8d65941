package com.syvolor.jmanhunt.gui;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.SoundService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;

/**
 * Opens menus for players and runs their buttons. Each player has at most one open menu,
 * tracked with the chest drawn for it, so a click is matched to its menu only while that
 * chest is still the player's open screen.
 */
public final class GuiService {

    /** A menu as drawn for one player: the chest and the buttons by slot. */
    private record Open(Inventory inventory, Map<Integer, MenuButton> buttons) {}

    /**
     * Null is allowed here; click then plays no sound.
     */
    private final SoundService sounds;
    private final Edition edition;
    /**
     * At most one entry per player. navigate replaces it, and close and forget remove it.
     */
    private final Map<UUID, Open> open = new HashMap<>();
    /**
     * A missing key means the global values. Closing a menu leaves the entry in place; only
     * setOverrideLobby(null) or forget drops it.
     */
    private final Map<UUID, Integer> overrideLobbies = new HashMap<>();

    public GuiService(final SoundService sounds, final Edition edition) {
        this.sounds = sounds;
        this.edition = edition;
    }

    /** The edition the menus gate their locked entries with. */
    public Edition edition() {
        return edition;
    }

    /** Draws {@code menu} and opens it for {@code player}; a null menu closes the open one. */
    public void navigate(final Player player, final Menu menu) {
        if (player == null) return;
        if (menu == null) {
            close(player);
            return;
        }
        // The same map is drawn and then stored. Clicks therefore resolve against exactly what was
        // drawn, even if the suppliers return something else later.
        final Map<Integer, MenuButton> buttons = menu.buttons();
        final Inventory inventory = menu.draw(buttons);
        // The entry is replaced before opening, so a click on the new chest finds the new menu.
        open.put(player.getUniqueId(), new Open(inventory, buttons));
        player.openInventory(inventory);
    }

    /** Returns from {@code from} to its parent, closing the menu when it has none. */
    public void back(final Player player, final Menu from) {
        // A null from, or a menu without a parent supplier, closes the menu. The supplier is read
        // now, so back shows the parent's current state.
        final Supplier<Menu> parent = from == null ? null : from.parent();
        // A parent supplier that returns null also closes, through navigate.
        navigate(player, parent == null ? null : parent.get());
    }

    /** Closes the player's menu, if one is open. */
    public void close(final Player player) {
        // The player's screen is closed only when this service had an entry for them.
        if (open.remove(player.getUniqueId()) != null) player.closeInventory();
    }

    /** Whether {@code player}'s open screen is one of these menus. */
    public boolean viewing(final Player player) {
        return current(player) != null;
    }

    /**
     * Runs the button at {@code rawSlot} of the player's open menu for a click of
     * {@code type}. Slots outside the chest and empty slots do nothing.
     */
    public void click(final Player player, final int rawSlot, final ClickType type) {
        final Open current = current(player);
        // Raw slots number the chest first and then the player's own inventory. A slot at or past
        // the chest size is a click in the player's inventory, and a negative one is a click
        // outside the window.
        if (current == null || rawSlot < 0 || rawSlot >= current.inventory().getSize()) return;
        final MenuButton button = current.buttons().get(rawSlot);
        if (button == null) return;
        final Consumer<Player> action = button.actionFor(type);
        if (action == null) return;
        // Closing runs before the action. An action that opens another menu would otherwise have
        // it closed straight away.
        if (button.spec().close()) close(player);
        if (button.spec().sound() == MenuButton.SoundPolicy.CLICK && sounds != null) {
            sounds.playNeutralSound(player);
        }
        action.accept(player);
    }

    /** Forgets a player who left. */
    public void forget(final Player player) {
        // Drops both the open menu and the lobby choice, so a player who comes back starts on the
        // global values.
        open.remove(player.getUniqueId());
        overrideLobbies.remove(player.getUniqueId());
    }

    /** The lobby whose overrides {@code player} edits in the menus, or null for the global values. */
    public Integer overrideLobby(final Player player) {
        return overrideLobbies.get(player.getUniqueId());
    }

    /** Sets the lobby whose overrides {@code player} edits; null returns to the global values. */
    public void setOverrideLobby(final Player player, final Integer lobby) {
        // Null is removed rather than stored, so overrideLobby then reads null from the absent
        // key.
        if (lobby == null) {
            overrideLobbies.remove(player.getUniqueId());
        } else {
            overrideLobbies.put(player.getUniqueId(), lobby);
        }
    }

    /**
     * The tracked menu, but only while its chest is the top of the player's open view. Otherwise
     * this returns null and leaves the stale entry where it is.
     */
    private Open current(final Player player) {
        final Open current = open.get(player.getUniqueId());
        // A chest the player has since closed or replaced is no longer this menu.
        if (current == null || !current.inventory().equals(player.getOpenInventory().getTopInventory())) return null;
        return current;
    }
}
