package com.syvolor.jmanhunt.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The two-item layout: the pair side by side in the middle row, with back centered alone
 * in the bottom row.
 */
public final class TwinPanel {

    /** Slots the layout places the left and the right item in. */
    public static final int LEFT_SLOT = 11;

    public static final int RIGHT_SLOT = 15;

    public static final int BACK_SLOT = 22;

    private TwinPanel() {}

    /** The twin menu: {@code left} and {@code right} in the row, back (when supplied) below. */
    public static Menu menu(final Component title, final MenuButton left, final MenuButton right,
        final GuiService gui, final Component backName, final Supplier<Menu> parent) {
        // '1' and '2' are row 1 at columns 2 and 6 (slots 11 and 15); 'b' is 18 + 4 = 22.
        final MenuLayout layout = MenuLayout.parse("#########", "##1###2##", "####b####");
        final Menu[] slot = new Menu[1];
        slot[0] = new Menu(title, layout, () -> twinStatic(left, right, gui, backName, slot), List::of, parent);
        return slot[0];
    }

    private static Map<Integer, MenuButton> twinStatic(final MenuButton left, final MenuButton right,
        final GuiService gui, final Component backName, final Menu[] slot) {
        final Map<Integer, MenuButton> fixed = new HashMap<>();
        fixed.put(LEFT_SLOT, left);
        fixed.put(RIGHT_SLOT, right);
        if (backName != null) fixed.put(BACK_SLOT, Panels.backButton(gui, backName, slot));
        return fixed;
    }
}
