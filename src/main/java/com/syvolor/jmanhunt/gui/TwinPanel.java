package com.syvolor.jmanhunt.gui;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

/**
 * The two-item layout: the pair side by side in the middle row, with back centered alone
 * in the bottom row.
 */
public final class TwinPanel {

    /** Slots the layout places the left and the right item in. */
    public static final int LEFT_SLOT = 11;

    /**
     * Only these slots place the pair; the layout's letters are never read, so both must be kept
     * in step.
     */
    public static final int RIGHT_SLOT = 15;

    public static final int BACK_SLOT = 22;

    private TwinPanel() {}

    /** The twin menu: {@code left} and {@code right} in the row, back (when supplied) below. */
    public static Menu menu(final Component title, final MenuButton left, final MenuButton right,
        final GuiService gui, final Component backName, final Supplier<Menu> parent) {
        // '1' and '2' are row 1 at columns 2 and 6 (slots 11 and 15); 'b' is 18 + 4 = 22.
        final MenuLayout layout = MenuLayout.parse("#########", "##1###2##", "####b####");
        // Arrays.asList accepts a null left or right, which List.of would reject. A null button
        // just leaves its slot empty.
        return Panels.fixedMenu(title, layout, List.of(LEFT_SLOT, RIGHT_SLOT), BACK_SLOT, Arrays.asList(left, right), gui,
            backName, parent);
    }
}
