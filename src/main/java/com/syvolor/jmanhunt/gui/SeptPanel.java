package com.syvolor.jmanhunt.gui;

import java.util.List;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The seven-item layout: four members over three, with back centered alone in the bottom
 * row. Any other number of items is rejected.
 */
public final class SeptPanel {

    /** Slots the layout places the items in. */
    public static final List<Integer> ITEM_SLOTS = List.of(10, 12, 14, 16, 20, 22, 24);

    /**
     * Only ITEM_SLOTS and this slot place buttons; the layout's letters are never read. A change
     * to the layout strings needs matching changes to both constants.
     */
    public static final int BACK_SLOT = 31;

    private SeptPanel() {}

    /** The sept menu: {@code specs} in layout order, back (when supplied) in the bottom row. */
    public static Menu menu(final Component title, final List<MenuButton> specs, final GuiService gui,
        final Component backName, final Supplier<Menu> parent) {
        // A null or wrongly sized list throws before any layout is built. Fewer items would fail
        // inside fixedMenu instead, and extra ones would be ignored.
        if (specs == null || specs.size() != ITEM_SLOTS.size()) {
            throw new IllegalArgumentException("Sept panel needs exactly 7 items.");
        }
        // Row 1 at columns 1, 3, 5, 7 and row 2 at columns 2, 4, 6 give 10-16 and 20-24; 'b' is 27 + 4 = 31.
        final MenuLayout layout = MenuLayout.parse("#########", "#1#2#3#4#", "##5#6#7##", "####b####");
        return Panels.fixedMenu(title, layout, ITEM_SLOTS, BACK_SLOT, specs, gui, backName, parent);
    }
}
