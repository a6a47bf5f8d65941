package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

/** Chrome shared by the fixed panels. */
public final class Panels {

    private Panels() {}

    /**
     * A fixed panel: {@code items[i]} at {@code itemSlots[i]}, and the back control at
     * {@code backSlot} when {@code backName} is given.
     */
    static Menu fixedMenu(final Component title, final MenuLayout layout, final List<Integer> itemSlots,
        final int backSlot, final List<MenuButton> items, final GuiService gui, final Component backName,
        final Supplier<Menu> parent) {
        // A one-element array lets the back button refer to the menu being built. It is filled
        // before any draw reads the fixed supplier.
        final Menu[] slot = new Menu[1];
        slot[0] = new Menu(title, layout, () -> {
            final Map<Integer, MenuButton> fixed = new HashMap<>();
            // Items and slots are matched by index, so items needs at least as many entries as
            // itemSlots. A null item is dropped by Menu.buttons.
            for (int i = 0; i < itemSlots.size(); i++) fixed.put(itemSlots.get(i), items.get(i));
            // Back goes in last, so it wins over an item placed on the same slot.
            if (backName != null) fixed.put(backSlot, backButton(gui, backName, slot));
            return fixed;
        }, List::of, parent);
        return slot[0];
    }

    /** The back control: returns from {@code slot[0]} to its parent, read when clicked. */
    public static MenuButton backButton(final GuiService gui, final Component backName, final Menu[] slot) {
        // slot[0] is read when the button is clicked, not when it is built.
        return new MenuButton(new MenuButton.Spec(Material.PAPER, backName, null, false, false,
            who -> gui.back(who, slot[0]), null, null, MenuButton.SoundPolicy.CLICK, null));
    }
}
