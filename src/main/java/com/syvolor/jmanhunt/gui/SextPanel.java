package com.syvolor.jmanhunt.gui;

import java.util.List;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The six-item layout: two rows of three, with back centered alone in the bottom row. Any other number of items is rejected.
 */
public final class SextPanel {

    /** Slots the layout places the items in. */
    public static final List<Integer> ITEM_SLOTS = List.of(11, 13, 15, 20, 22, 24);

    /**
     * Only ITEM_SLOTS and this slot place buttons; the layout's letters are never read. A change
     * to the layout strings needs matching changes to both constants.
     */
    public static final int BACK_SLOT = 31;

    private SextPanel() {}

    /** The sext menu: {@code specs} in layout order, back (when supplied) in the bottom row. */
    public static Menu menu(final Component title, final List<MenuButton> specs, final GuiService gui,
        final Component backName, final Supplier<Menu> parent) {
        // A null or wrongly sized list throws before any layout is built. Fewer items would fail
        // inside fixedMenu instead, and extra ones would be ignored.
        if (specs == null || specs.size() != ITEM_SLOTS.size()) {
            throw new IllegalArgumentException("Sext panel needs exactly 6 items.");
        }
        // Rows 1 and 2 at columns 2, 4 and 6 give slots 11, 13, 15 and 20, 22, 24; 'b' is 27 + 4 = 31.
        final MenuLayout layout = MenuLayout.parse("#########", "##1#2#3##", "##4#5#6##", "####b####");
        return Panels.fixedMenu(title, layout, ITEM_SLOTS, BACK_SLOT, specs, gui, backName, parent);
    }
}
