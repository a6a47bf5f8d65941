package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The three-item layout: the members spread across the middle row, with back centered
 * alone in the bottom row. Any other number of items is rejected.
 */
public final class TripletPanel {

    /** Slots the layout places the items in. */
    public static final List<Integer> ITEM_SLOTS = List.of(10, 13, 16);

    public static final int BACK_SLOT = 22;

    private TripletPanel() {}

    /** The triplet menu: {@code specs} in the row, back (when supplied) in the bottom row. */
    public static Menu menu(final Component title, final List<MenuButton> specs, final GuiService gui,
        final Component backName, final Supplier<Menu> parent) {
        // The check runs at build time, so a wrong count fails here, not later when the static map
        // is built.
        if (specs == null || specs.size() != ITEM_SLOTS.size()) {
            throw new IllegalArgumentException("Triplet panel needs exactly 3 items.");
        }
        // '1', '2' and '3' are row 1 at columns 1, 4 and 7, giving slots 10, 13 and 16; 'b' is 18
        // + 4 = 22.
        final MenuLayout layout = MenuLayout.parse("#########", "#1##2##3#", "####b####");
        final Menu[] slot = new Menu[1];
        slot[0] = new Menu(title, layout, () -> tripletStatic(specs, gui, backName, slot), List::of, parent);
        return slot[0];
    }

    private static Map<Integer, MenuButton> tripletStatic(final List<MenuButton> specs, final GuiService gui,
        final Component backName, final Menu[] slot) {
        final Map<Integer, MenuButton> fixed = new HashMap<>();
        // The order of specs maps directly to the slots from left to right.
        for (int i = 0; i < ITEM_SLOTS.size(); i++) fixed.put(ITEM_SLOTS.get(i), specs.get(i));
        if (backName != null) fixed.put(BACK_SLOT, Panels.backButton(gui, backName, slot));
        return fixed;
    }
}
