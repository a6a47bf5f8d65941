package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The yes/no question asked before a destructive action: cancel on the left, the subject
 * in the middle, confirm on the right. Neither choice navigates by itself; each action
 * opens whatever comes next.
 */
public final class ConfirmMenu {

    /**
     * The three slot constants must match the 'c', 'i' and 'y' cells of the layout: row two starts
     * at 9, so 9+2, 9+4 and 9+6.
     */
    public static final int CANCEL_SLOT = 11;

    public static final int ICON_SLOT = 13;

    public static final int CONFIRM_SLOT = 15;

    private ConfirmMenu() {}

    /**
     * The confirmation menu.
     *
     * @param title       the chest title, also the subject's name when {@code iconName} is null
     * @param icon        the subject's item
     * @param iconName    the subject's name, or null for the title
     * @param lore        what is about to happen
     * @param cancelName  the cancel button's name
     * @param cancel      runs on cancel
     * @param confirmName the confirm button's name
     * @param confirm     runs on confirm
     * @param parent      the menu back returns to
     * @return the menu
     */
    public static Menu create(final Component title, final Material icon, final Component iconName,
        final List<Component> lore, final Component cancelName, final Consumer<Player> cancel,
        final Component confirmName, final Consumer<Player> confirm, final Supplier<Menu> parent) {
        // Changing this layout means moving the slot constants too.
        final MenuLayout layout = MenuLayout.parse("#########", "##c#i#y##", "#########");
        final Map<Integer, MenuButton> fixed = new HashMap<>();
        fixed.put(CANCEL_SLOT, new MenuButton(new MenuButton.Spec(Material.RED_CONCRETE, cancelName, null,
            false, false, cancel, null, null, MenuButton.SoundPolicy.CLICK, null)));
        // The subject only shows what is at stake; clicking it does nothing.
        fixed.put(ICON_SLOT, new MenuButton(new MenuButton.Spec(icon, iconName == null ? title : iconName, lore,
            false, false, null, null, null, MenuButton.SoundPolicy.SILENT, null)));
        // Confirm is silent: the confirmed action plays its own outcome sound.
        fixed.put(CONFIRM_SLOT, new MenuButton(new MenuButton.Spec(Material.LIME_CONCRETE, confirmName, null,
            false, false, confirm, null, null, MenuButton.SoundPolicy.SILENT, null)));
        // The fixed buttons are built once and the same map is returned on every render. There are
        // no dynamic items.
        return new Menu(title, layout, () -> fixed, List::of, parent);
    }
}
