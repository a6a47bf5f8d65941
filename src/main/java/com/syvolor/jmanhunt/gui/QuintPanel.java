package com.syvolor.jmanhunt.gui;

import java.util.List;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The five-item layout: the members across the whole middle row, with back centered
 * alone in the bottom row. Any other number of items is rejected.
 */
public final class QuintPanel {

    /** Slots the layout places the items in. */
    public static final List<Integer> ITEM_SLOTS = List.of(9, 11, 13, 15, 17);

    /**
     * Only ITEM_SLOTS and this slot place buttons; the layout's letters are never read. A change
     * to the layout strings needs matching changes to both constants.
     */
    public static final int BACK_SLOT = 22;

    private QuintPanel() {}

    /** The quint menu: {@code specs} in layout order, back (when supplied) in the bottom row. */
    public static Menu menu(final Component title, final List<MenuButton> specs, final GuiService gui,
        final Component backName, final Supplier<Menu> parent) {
        // A null or wrongly sized list throws before any layout is built. Fewer items would fail
        // inside fixedMenu instead, and extra ones would be ignored.
        if (specs == null || specs.size() != ITEM_SLOTS.size()) {
            throw new IllegalArgumentException("Quint panel needs exactly 5 items.");
        }
        // Row 1 at columns 0, 2, 4, 6 and 8 gives slots 9 to 17 in steps of two; 'b' is 18 + 4 = 22.
        final MenuLayout layout = MenuLayout.parse("#########", "1#2#3#4#5", "####b####");
        return Panels.fixedMenu(title, layout, ITEM_SLOTS, BACK_SLOT, specs, gui, backName, parent);
    }
}
