package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The one-item layout: the button centered alone in the middle row and back centered in
 * the bottom row, built through {@link MenuLayout#parse}.
 */
public final class SoloPanel {

    /** Slots the layout places the item and the back control in. */
    public static final int ITEM_SLOT = 13;

    public static final int BACK_SLOT = 22;

    private SoloPanel() {}

    /** The solo menu: {@code single} in its centre, back (when supplied) in the bottom row. */
    public static Menu menu(final Component title, final MenuButton single, final GuiService gui,
        final Component backName, final Supplier<Menu> parent) {
        // 's' is row 1, column 4 (9 + 4 = 13) and 'b' is row 2, column 4 (18 + 4 = 22), which
        // match ITEM_SLOT and BACK_SLOT.
        final MenuLayout layout = MenuLayout.parse("#########", "####s####", "####b####");
        final Menu[] slot = new Menu[1];
        // The content supplier is empty; the single item is fixed chrome placed by soloStatic.
        slot[0] = new Menu(title, layout, () -> soloStatic(single, gui, backName, slot), List::of, parent);
        return slot[0];
    }

    private static Map<Integer, MenuButton> soloStatic(final MenuButton single, final GuiService gui,
        final Component backName, final Menu[] slot) {
        final Map<Integer, MenuButton> fixed = new HashMap<>();
        fixed.put(ITEM_SLOT, single);
        // With no back label the bottom row holds only filler.
        if (backName != null) fixed.put(BACK_SLOT, Panels.backButton(gui, backName, slot));
        return fixed;
    }
}
